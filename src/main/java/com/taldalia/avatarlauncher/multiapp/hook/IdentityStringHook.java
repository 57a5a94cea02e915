/*
 * Implements d by returning the given string unchanged from each of its three methods; the uid
 * argument is ignored.
 */
package com.taldalia.avatarlauncher.multiapp.hook;

import com.lh.magic.client.hook.b.d;

public class IdentityStringHook implements d {
    @Override
    public String a(String str, int uid) {
        return str;
    }

    @Override
    public String b(String str, int uid) {
        return str;
    }

    @Override
    public String c(String str, int uid) {
        return str;
    }
}
