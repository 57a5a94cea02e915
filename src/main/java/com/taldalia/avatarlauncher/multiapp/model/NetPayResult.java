package com.taldalia.avatarlauncher.multiapp.model;

/**
 * Holder for a payment reply: state text and order number.
 */
public class NetPayResult {

    public String state;
    public String orderNo;
}
