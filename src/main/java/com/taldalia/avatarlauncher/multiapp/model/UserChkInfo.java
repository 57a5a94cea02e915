/*
 * Check reply with a code, a message and a goods list; isOk is true only for code "0".
 */
package com.taldalia.avatarlauncher.multiapp.model;

import java.util.ArrayList;

public class UserChkInfo {

    public String code;
    public String msg;
    public ArrayList<GoodsInfo> goods;

    public boolean isOk()
    {
        // A null code throws here, since equals is called on code itself.
        return code.equals("0");
    }
}
