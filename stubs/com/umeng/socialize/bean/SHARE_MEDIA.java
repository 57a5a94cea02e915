package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform names (the SDK is not served; see
 * com.umeng.socialize.UMShareAPI).
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, EMAIL, SMS, YIXIN, YIXIN_CIRCLE
}
