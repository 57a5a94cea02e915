package com.umeng.socialize;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the Umeng share SDK's share (see {@link UMShareAPI}): a web page goes to WeChat
 * (chat or Moments) through the served WeChat open SDK; the other platforms need the maker's
 * servers and keys and report an error.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        boolean sent = false;
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = web.toUrl();
            WXMediaMessage message = new WXMediaMessage(page);
            message.title = web.getTitle();
            message.description = web.getDescription();
            if (web.getThumbImage() != null) {
                message.thumbData = web.getThumbImage().toBytes();
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = message;
            req.scene = platform == SHARE_MEDIA.WEIXIN ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;
            IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
            sent = api.sendReq(req);
        }
        if (listener != null) {
            if (sent) {
                // onResult fires as soon as sendReq hands the request to WeChat, before anything
                // is shared, and onCancel is never called here; the Umeng SDK reports the outcome
                // from WeChat's answer instead.
                listener.onResult(platform);
            } else {
                listener.onError(platform, new Exception(platform + " share is not available"));
            }
        }
    }
}
