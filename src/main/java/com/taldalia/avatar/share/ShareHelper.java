/*
 * Sends one fixed invitation to the channel picked by a title string resource: a web page link
 * with title, description and launcher thumbnail. When the share cannot start, it closes the host
 * if the host is one of the two share activities. shareTo checks the network and maps the resource
 * id to a SHARE_MEDIA value. shareByMedia then checks that the target app is installed, sends SMS
 * and EMAIL through plain Android intents, and hands every other platform to the share SDK with
 * shareListener as the callback. The listener shows a progress dialog, closes it on each outcome,
 * and on success broadcasts the stored request info inside this app's package.
 */
package com.taldalia.avatar.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import base.utils.NetworkUtils;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.models.VaReqInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

public class ShareHelper {

    /**
     * Public and non-final, and read both by the web media built in the constructor and by
     * sendEmail. A change made after construction reaches the email subject but not a webMedia
     * that is already built, because setTitle has already stored the old string.
     */
    public static String SHARE_TITLE = "手机桌面玩出新姿势：分身桌面！";
    public static String SHARE_DESCRIPTION = "桌面玩家必备神器，应用一键分身，微信，QQ...多帐号同时在线！";
    /**
     * Used as the web media target and appended to the email and SMS text, so every channel points
     * at the same page.
     */
    private static final String DOWNLOAD_URL = "http://share.example/fs/web/home/dl.html";
    private Context context;
    /**
     * Built once per helper and reused for every SDK share.
     */
    private UMWeb webMedia;
    /**
     * Stays null unless setReqInfo is called; only a successful SDK share then broadcasts it.
     */
    private VaReqInfo reqInfo;
    /**
     * Null until the first onStart and replaced on each start, so hideProgress only reaches the
     * latest dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * The context must be an Activity, because shareByMedia casts it for the install checks and
     * for ShareAction.
     */
    public ShareHelper(Context context) {
        this.context = context;
        webMedia = new UMWeb(DOWNLOAD_URL);
        webMedia.setThumb(new UMImage(context, R.drawable.ic_launcher_home));
        webMedia.setTitle(SHARE_TITLE);
        webMedia.setDescription(SHARE_DESCRIPTION);
    }

    /**
     * Receives results for SDK shares only; SMS and email go through startActivity and never reach
     * these callbacks.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Created on start; the host's onResume closes it through hideProgress, as some
            // platforms send no result when the user comes back from their app.
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setTitle(null);
            progressDialog.setMessage(context.getString(R.string.at_start_share));
            SocializeUtils.safeShowDialog(progressDialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only success leads to the broadcast; errors and cancels just close the dialog.
            NetworkUtils.showToast(context, context.getString(R.string.at_share_succ));
            SocializeUtils.safeCloseDialog(progressDialog);
            sendVaBroadcast();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            NetworkUtils.showToast(context, t.getMessage());
            SocializeUtils.safeCloseDialog(progressDialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(progressDialog);
        }
    };

    /**
     * setPackage limits delivery to this app's own receivers. Nothing is sent when no request info
     * was set, as in the manager screen, which never calls setReqInfo.
     */
    private void sendVaBroadcast() {
        if (reqInfo != null) {
            Intent intent = new Intent("com.taldalia.avatar.action.doVaWhenShare");
            intent.putExtra("va_reqinof", reqInfo);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    public void setReqInfo(VaReqInfo reqInfo) {
        this.reqInfo = reqInfo;
    }

    /**
     * titleRes must be one of the channel title strings. Any other id, including the More title,
     * falls through every branch and does nothing, and no toast is shown. Example: at_share_qzone
     * maps to QZONE, whose install check in shareByMedia tests for QQ.
     */
    public void shareTo(int titleRes) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, context.getString(R.string.error_network_timeout));
            closeHost(context);
            return;
        }

        if (titleRes == R.string.at_share_wechat) {
            shareByMedia(context, SHARE_MEDIA.WEIXIN);
        } else if (titleRes == R.string.at_share_sina_weibo) {
            shareByMedia(context, SHARE_MEDIA.SINA);
        } else if (titleRes == R.string.at_share_friend) {
            shareByMedia(context, SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (titleRes == R.string.at_share_qq) {
            shareByMedia(context, SHARE_MEDIA.QQ);
        } else if (titleRes == R.string.at_share_qzone) {
            shareByMedia(context, SHARE_MEDIA.QZONE);
        } else if (titleRes == R.string.at_share_email) {
            shareByMedia(context, SHARE_MEDIA.EMAIL);
        } else if (titleRes == R.string.at_share_message) {
            shareByMedia(context, SHARE_MEDIA.SMS);
        } else if (titleRes == R.string.at_share_yixin_friend) {
            shareByMedia(context, SHARE_MEDIA.YIXIN_CIRCLE);
        }
    }

    public void hideProgress() {
        if (progressDialog != null) {
            SocializeUtils.safeCloseDialog(progressDialog);
        }
    }

    /**
     * The checks run in order: install checks for the QQ pair, the WEIXIN pair and the YIXIN pair;
     * then SMS and EMAIL leave through intents. Only what remains reaches the SDK, for example
     * SINA, which has no install check at all.
     */
    private void shareByMedia(Context context, SHARE_MEDIA mediaName) {
        if (mediaName == SHARE_MEDIA.QQ || mediaName == SHARE_MEDIA.QZONE) {
            // QQ and QZONE are both checked against SHARE_MEDIA.QQ, so a QZONE share needs the QQ
            // app rather than a separate one.
            if (!UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.QQ)) {
                closeHost(context);
                ToastUtils.show(context, context.getString(R.string.at_sso_QQ_not_installed));
                return;
            }
        }

        if (mediaName == SHARE_MEDIA.WEIXIN || mediaName == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (!UMShareAPI.get(context).isInstall((Activity) context, mediaName)) {
                closeHost(context);
                ToastUtils.show(context, context.getString(R.string.at_sso_wx_not_installed));
                return;
            }
        }

        if (mediaName == SHARE_MEDIA.YIXIN || mediaName == SHARE_MEDIA.YIXIN_CIRCLE) {
            if (!UMShareAPI.get(context).isInstall((Activity) context, mediaName)) {
                ToastUtils.show(context, context.getString(R.string.at_sso_yx_not_installed));
                closeHost(context);
                return;
            }
        }

        if (mediaName == SHARE_MEDIA.SMS) {
            sendSms(context);
            return;
        }

        if (mediaName == SHARE_MEDIA.EMAIL) {
            sendEmail(context);
            return;
        }

        // Uses the field rather than the parameter; both are the same object, since every call
        // passes this.context.
        new ShareAction((Activity) this.context)
                .setPlatform(mediaName)
                .setCallback(shareListener)
                .withMedia(webMedia)
                .share();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context too. A missing mail
     * app and any other failure each show a toast and close the host, so the share screen does not
     * stay behind after a failed launch.
     */
    private void sendEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, SHARE_TITLE);
        intent.putExtra(Intent.EXTRA_TEXT, SHARE_DESCRIPTION + "\n地址:" + DOWNLOAD_URL);
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, context.getString(R.string.at_sso_mail_not_installed));
            closeHost(context);
        } catch (Exception e) {
            ToastUtils.show(context, "分享到邮箱失败");
            closeHost(context);
        }
    }

    private void sendSms(Context context) {
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body", SHARE_DESCRIPTION + "\n" + DOWNLOAD_URL);
        // setType clears the smsto: data set above, so the handler is chosen by the ACTION_VIEW
        // action and the SMS MIME type. sms_body carries the prefilled text.
        intent.setType("vnd.android-dir/mms-sms");
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, context.getString(R.string.at_sso_sms_not_installed));
            closeHost(context);
        } catch (Exception e) {
            ToastUtils.show(context, "分享到短信失败");
            closeHost(context);
        }
    }

    /**
     * Only the two share activities are closed; any other context stays open and its user sees
     * just the toast.
     */
    private void closeHost(Context context) {
        if (context instanceof ShareQueryActivity) {
            ((ShareQueryActivity) context).finish();
        } else if (context instanceof ShareManagerActivity) {
            ((ShareManagerActivity) context).finish();
        }
    }
}
