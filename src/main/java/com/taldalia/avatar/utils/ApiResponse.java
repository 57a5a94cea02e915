/*
 * Turns a server JSON reply made of a code and a msg value into a typed result. The constructor
 * reads code first. On success it deserializes msg into T with Gson, using the caller's TypeToken,
 * and keeps the msg text in rawData. On a nonzero code it either opens AuthenFialQueryActivity for
 * the auth-failure code, logging out if that start throws, or copies msg as the error text. Any
 * exception while parsing yields CODE_PARSE_ERROR with DATA_FORMAT_ERROR, and ok is false whenever
 * code is not CODE_SUCCESS.
 */
package com.taldalia.avatar.utils;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AtController;
import com.taldalia.avatar.user.AtUserInfoActivity;
import com.taldalia.avatar.user.AuthenFialQueryActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse<T>{
    private T data;
    private String rawData;
    private Integer code = 0;
    private String msg = "";
    public Boolean ok = true;
    public final static int CODE_SUCCESS = 0;
    public final static int CODE_PARSE_ERROR = -10002;
    public final static int CODE_NETWORK_ERROR = -1100;
    public final static int CODE_AUTH_FAILED = -10006;
    public final static int CODE_AUTH_FAILED_ALT = -10006;
    public static final String DATA_FORMAT_ERROR = "错误的数据格式";
    public static final String EMPTY = "";

    public ApiResponse() {
    }

    public ApiResponse(JSONObject response,TypeToken<T> typeToken){
        try {
            code = response.getInt("code");
            Log.d("jake5555","code:" + code);

            if(code != CODE_SUCCESS){
                if(code == CODE_AUTH_FAILED || code == CODE_AUTH_FAILED_ALT){
                    Log.d("jake5555","auther error :" + code);
                    try {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context rather than from an Activity; if startActivity
                        // still throws, the catch below logs the user out instead.
                        Intent intentAuth = new Intent(AtController.appContext,AuthenFialQueryActivity.class);
                        intentAuth.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AtController.appContext.startActivity(intentAuth);
                    }catch (Exception e){
                        AtUserInfoActivity.logout(AtController.appContext,null);
                    }
                }else if(!response.isNull("msg")) {
                    msg = response.getString("msg");
                }
            }else {// success
                if(!response.isNull("token")){
                }
                // msg may be an array, string, boolean or object, and each is read with its
                // matching getter. A number or any other type reaches getJSONObject, which throws,
                // and a missing msg key makes get throw; both end as CODE_PARSE_ERROR.
                Object msgOfJson = response.get("msg");
                Object result;
                if(msgOfJson instanceof JSONArray){
                    result = response.getJSONArray("msg");
                }else if(msgOfJson instanceof String){
                    result = response.getString("msg");
                }else if(msgOfJson instanceof Boolean){
                    result = response.getBoolean("msg");
                }else {
                    result = response.getJSONObject("msg");
                }
                // Example: a reply with code 0 and msg [1,2], read with a TypeToken for a list of
                // integers, gives data [1,2] and rawData "[1,2]".
                data = new Gson().fromJson(result.toString(), typeToken.getType());
                if(code != CODE_SUCCESS){
                    ok = false;
                }else {
                    rawData = result.toString();
                }
            }
        } catch (Exception e) {
            // Any exception replaces the server code, including a missing code key or a Gson type
            // mismatch, so callers cannot tell these cases apart.
            code = CODE_PARSE_ERROR;
            msg = DATA_FORMAT_ERROR;
        }

        // ok starts true, so it stays true only when code ends as CODE_SUCCESS.
        if(code != CODE_SUCCESS){
            ok = false;
        }
    }

    private T parseJson(String jsonStr) {
        data = new Gson().fromJson(jsonStr, new TypeToken<T>() {
        }.getType());
        return data;
    }

    private T parseJsonWithType(String jsonStr, TypeToken<T> typeToken) {
        data = new Gson().fromJson(jsonStr, typeToken.getType());
        return data;
    }


    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Boolean getOk() {
        return ok;
    }

    public void setOk(Boolean ok) {
        this.ok = ok;
    }

    public String getRawData() {
        return rawData;
    }
}
