/*
 * Implements every method of b_2 with an empty body, so each intent and activity callback that
 * reaches it does nothing. It holds no state, so the calls may arrive in any order.
 */
package com.taldalia.avatarlauncher.multiapp.hook;

import android.app.Activity;
import android.content.Intent;

import com.lh.magic.client.hook.b.b_2;

public class NoopActivityCallback implements b_2 {


    @Override
    public void a(Intent intent) {
    }

    @Override
    public void a(Activity activity) {
    }

    @Override
    public void b(Activity activity) {
    }

    @Override
    public void c(Activity activity) {
    }

    @Override
    public void d(Activity activity) {
    }

    @Override
    public void e(Activity activity) {
    }

    @Override
    public void f(Activity activity) {
    }

    @Override
    public void g(Activity activity) {
    }

    @Override
    public void h(Activity activity) {
    }
}
