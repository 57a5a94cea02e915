/*
 * Sends multi-app records and run-state queries to a remote service through AtApiUtils.postString
 * and turns the JSON replies into results. A reply whose code is 0 counts as success; any other
 * code takes its msg string as the error text, and a network error takes the VolleyError message.
 * postRecordSync blocks the calling thread on a latch until a listener fires. postRecord and
 * checkRunState report through a ResultCallback. Exceptions thrown while reading the JSON are
 * swallowed, so a malformed reply keeps whatever values were set up to that point.
 */
package com.taldalia.avatarlauncher.multiapp.utils;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatarlauncher.multiapp.model.MultiNetResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class MultiAppStateUtils {

    private static final String TAG = "GetStateUtils";
    private static final String CHECK_URL = "https://api.service.example/fs_client_api/client/fs/chk";
    private static final String RECORD_URL = "https://api.service.example/fs_client_api/client/fs/record";

    /**
     * Posts the record and blocks until the response or error arrives.
     */
    public static MultiNetResult postRecordSync(String apkName, String pkgName, int fsId, final int type) {
        // Exactly one listener counts the latch down. await has no timeout, so the caller blocks
        // until one of them runs. If interrupted, the interrupt flag is restored and a separate
        // failure result is returned.
        final CountDownLatch latch = new CountDownLatch(1);
        final MultiNetResult result = new MultiNetResult();
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "" + type);
        map.put("apkName", apkName);
        map.put("pkgName", pkgName);
        map.put("fsId", "" + fsId);
        AtApiUtils.postString(RECORD_URL, map, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((JSONObject) obj);
            }

            public void handleResponse(JSONObject obj) {
                Log.d(TAG, "postMultiAppState:" + obj);
                try {
                    int code = obj.getInt("code");
                    if (code == 0) {
                        result.success = true;
                    } else {
                        result.success = false;
                        result.errStr = obj.getString("msg");
                    }
                } catch (Exception e) {
                }
                latch.countDown();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "postMultiAppState error:" + error);
                result.success = false;
                result.errStr = error.getMessage();
                latch.countDown();
            }
        }, "postMultiAppState");
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return new MultiNetResult();
        }
        return result;
    }

    public static void postRecord(final String apkName, final String pkgName, final int fsId, final int type, final ResultCallback callback) {
        final MultiNetResult result = new MultiNetResult();
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "" + type);
        map.put("apkName", apkName);
        map.put("pkgName", pkgName);
        map.put("fsId", "" + fsId);
        AtApiUtils.postString(RECORD_URL, map, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((JSONObject) obj);
            }

            public void handleResponse(JSONObject obj) {
                Log.d(TAG, "postMultiAppState:" + obj);
                try {
                    int code = obj.getInt("code");
                    if (code == 0) {
                        result.success = true;
                    } else {
                        result.success = false;
                        result.errStr = obj.getString("msg");
                    }
                } catch (Exception e) {
                }
                // Calls either onResult with a Boolean or onError, never both, and makes exactly
                // one of those calls per reply.
                if (result.success) {
                    callback.onResult(result.success);
                } else {
                    callback.onError(result.errStr);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "postMultiAppState error:" + error);
                result.success = false;
                result.errStr = error.getMessage();
                // errStr can be null here when the VolleyError carries no message.
                callback.onError(result.errStr);
            }
        }, "postMultiAppState");
    }

    /**
     * onResult receives the state as an Integer. Because success is set before msg is parsed, a
     * reply with code 0 whose msg or state cannot be read still calls onResult with 0. A non-zero
     * code with no readable msg calls onError with null.
     */
    public static void checkRunState(String pkgName, int fsId, final ResultCallback callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pkgName", pkgName);
        map.put("fsId", "" + fsId);
        AtApiUtils.postString(CHECK_URL, map, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((JSONObject) obj);
            }

            public void handleResponse(JSONObject obj) {
                Log.d(TAG, "getMultiAppRunState:" + obj);
                boolean success = false;
                int state = 0;
                String errStr = null;
                try {
                    int code = obj.getInt("code");
                    if (code == 0) {
                        success = true;
                        JSONObject msg = obj.getJSONObject("msg");
                        state = msg.getInt("state");
                    } else {
                        errStr = obj.getString("msg");
                    }
                } catch (Exception e) {
                }
                if (success) {
                    callback.onResult(state);
                } else {
                    callback.onError(errStr);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "getMultiAppRunState error:" + error.getMessage() + " " + error.getCause());
                String errStr = error.getMessage();
                callback.onError(errStr);
            }
        }, "getMultiAppRunState");
    }

}
