/*
 * Plain holder for one goods entry: an identifier, price text and title, all strings.
 */
package com.taldalia.avatarlauncher.multiapp.model;

public class GoodsInfo {

    public String g_sn;
    public String price;
    public String title;

}
