/*
 * Carries one push notification's fields between Android components as a Parcelable. writeToParcel
 * and CREATOR.createFromParcel move the five fields in one fixed order: msgType, indexInfo, id,
 * content, then loginFlag. The parcel stores no field names, so a field added to or moved in one
 * of them must be changed the same way in the other, or later reads pick up the wrong values.
 */
package com.taldalia.avatar.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMsgModel implements Parcelable {

    private String msgType; //消息类型 ，intent和alert
    private String indexInfo; //网页地址或者
    private int id; //指定的对应的id数字 或者直接封装到content内容中
    private String content; //消息详细内容，或为一个json字符串
    private int loginFlag;  //标记当前通知，是否是收到登录消息

    public int getLoginFlag() {
        return loginFlag;
    }

    /**
     * Unlike the other setters it returns this so calls can be chained, e.g. new
     * PushMsgModel().setLoginFlag(1).
     */
    public PushMsgModel setLoginFlag(int loginFlag) {
        this.loginFlag = loginFlag;
        return this;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getIndexInfo() {
        return indexInfo;
    }

    public void setIndexInfo(String indexInfo) {
        this.indexInfo = indexInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgType);
        dest.writeString(indexInfo);
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeInt(loginFlag);
    }

    public static final Parcelable.Creator<PushMsgModel> CREATOR = new Parcelable.Creator<PushMsgModel>() {
        public PushMsgModel createFromParcel(Parcel source) {
            PushMsgModel info = new PushMsgModel();
            info.msgType = source.readString();
            info.indexInfo = source.readString();
            info.id = source.readInt();
            info.content = source.readString();
            info.loginFlag = source.readInt();
            return info;
        }

        // Every slot of the new array starts null; Android uses this when it unparcels arrays of
        // this type.
        public PushMsgModel[] newArray(int size) {
            return new PushMsgModel[size];
        }
    };

}
