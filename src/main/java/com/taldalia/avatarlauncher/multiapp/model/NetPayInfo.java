package com.taldalia.avatarlauncher.multiapp.model;

import java.math.BigDecimal;

/**
 * Holder for payment order details: amounts, description, notification URL, order number, app
 * credentials and payment type, with no behavior.
 */
public class NetPayInfo {

    public int id;
    public BigDecimal totalAmount;
    public int amount;
    public String body;
    public String subject;
    public String notifyUrl;
    public String orderNo;

    public String appId;
    public String appKey;
    public String alipayInfo;
    public int payType;

}
