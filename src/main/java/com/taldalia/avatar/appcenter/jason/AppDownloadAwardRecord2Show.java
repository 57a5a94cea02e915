/*
 * Holds one download award record for display. Its times and dates are Strings, and the draw and
 * the coupon each have an int status code.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppDownloadAwardRecord2Show {
    public String content;//下载鼓励金内容
    public String startTime;
    public String endTime;
    public String coupon;//优惠券
    public String drawTime;//抽奖时间
    public String deadline;//截止日期
    public int drawStatus;//抽奖状态
    public int couponStatus;//优惠券状态
}
