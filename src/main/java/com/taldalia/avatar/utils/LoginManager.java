/*
 * Starts the login screen and turns its outcome into LoginListener callbacks. login registers a
 * LoginReceiver on the event bus, and the receiver's constructor also registers a broadcast
 * receiver for the login, reg and cancel actions. The result can therefore arrive either as a
 * broadcast or as an event with request code 20, 22 or 24. The first one to arrive calls
 * onLoggedIn or onCancelled. reset then unregisters both receivers, passes pendingUser to
 * AtApiUtils.dequeue, clears the pending state, and calls onReset before dropping the listener.
 * All state is static, so only one login flow is tracked at a time.
 */
package com.taldalia.avatar.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.models.AtInfo;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.models.User;

/**
 * A helper to do just one thing, start login activity.
 * Login manager will remember the caller, receive events and notify the caller's listener.
 */
public class LoginManager {
    private static LoginReceiver receiver;
    private static BroadcastReceiver registeredReceiver;
    private static int loginType;
    private static AtInfo pendingInfo;
    private static final User pendingUser = new User();
    private static boolean loggingIn =false;
    private static LoginListener callback;

    /**
     * The listener is stored before delegating, with type 0 and no info. The three-argument
     * overload never sets callback, so calling it directly keeps whatever listener is already
     * stored.
     */
    public static void login(Context c, LoginListener callback) {
        LoginManager.callback = callback;
        login(c, 0, null);
    }

    public static void login(Context context, int type, AtInfo info) {
        loginType = type;
        pendingInfo = info;
        //register a closing receiver
        receiver = new LoginReceiver(context);
        de.greenrobot.event.EventBus.getDefault().register(receiver);
        //start login activity
        AtActivityManager.userLoginOnly(context);
    }

    private static void reset() {
        loggingIn = false;
        if (receiver != null) {
            de.greenrobot.event.EventBus.getDefault().unregister(receiver);
            if (registeredReceiver != null) {
                try {
                    // Unregisters with the same context the broadcast receiver was registered
                    // with. An exception here, for example when the receiver is already gone, is
                    // ignored.
                    receiver.context.unregisterReceiver(registeredReceiver);
                } catch (Exception e) {}
                registeredReceiver = null;
            }
        }
        AtApiUtils.dequeue(pendingUser);
        pendingInfo = null;
        receiver = null;
        // onReset runs after onLoggedIn or onCancelled. Clearing callback afterwards keeps a later
        // reset from notifying the same listener again.
        if (callback != null) {
            callback.onReset();
            callback = null;
        }
    }

    public static class LoginReceiver {
        public Context context;
        IntentFilter filter;

        public LoginReceiver(Context context) {
            this.context = context;
            //listen to login close event
            filter = new IntentFilter();
            filter.addAction("com.taldalia.avatar.action.login");
            filter.addAction("com.taldalia.avatar.action.reg");
            filter.addAction("com.taldalia.avatar.action.login_cancel");
            registeredReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Both login and reg count as success. Any other action is ignored and leaves
                    // the receivers registered.
                    if (intent.getAction().equals("com.taldalia.avatar.action.login") ||
                        intent.getAction().equals("com.taldalia.avatar.action.reg")) {
                        if (callback != null) {
                            callback.onLoggedIn();
                        }
                        reset();
                        return;
                    } else if (intent.getAction().equals("com.taldalia.avatar.action.login_cancel")) {
                        if (callback != null) {
                            callback.onCancelled();
                        }
                        reset();
                        return;
                    }
                }
            };
            context.registerReceiver(registeredReceiver, filter);

        }

        /**
         * Called by EventBus for posted Event objects. Request codes 20 and 22 count as success
         * and 24 as cancel, the same as the broadcast path. Any other code is ignored.
         */
        public void onEvent(Event<Object> event) {
            if (event.getRequestCode() == 20 ||
                    event.getRequestCode() == 22) {
                if (callback != null) {
                    callback.onLoggedIn();
                }
                reset();
                return;
            } else if (event.getRequestCode() == 24) {
                if (callback != null) {
                    callback.onCancelled();
                }
                reset();
                return;
            }
        }
    }

    /**
     * onReset follows either outcome and comes after onLoggedIn or onCancelled.
     */
    public interface LoginListener {
        public void onLoggedIn();
        public void onCancelled();
        public void onReset();
    }
}
