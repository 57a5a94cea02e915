/*
 * Serializable record of one VIP reduction request; state holds UNCHECK, PASS or REFUSE as text.
 */
package com.taldalia.avatar.models;

import java.io.Serializable;

public class UserEvalVipReduction implements Serializable {
    public final static String UNCHECK = "1"; //待审核
    public final static String PASS = "2"; //审核通过
    public final static String REFUSE = "3"; //审核不通过

    public String g_sn;
    public String price;
    public String title;
    public String reason;
    public String state; //UNCHECK,PASS,REFUSE
}
