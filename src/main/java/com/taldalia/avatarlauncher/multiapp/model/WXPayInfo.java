package com.taldalia.avatarlauncher.multiapp.model;

/**
 * The server's WeChat prepay order (/client/wxPay/unifiedOrder), as the WeChat SDK's PayReq takes it.
 */
public class WXPayInfo {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
