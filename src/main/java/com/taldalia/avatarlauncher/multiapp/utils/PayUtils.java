/*
 * Sends order and payment requests to the server endpoints under ApiConfig.host, opens
 * RealPayActivity, and routes a VaReqInfo by its mFrom value. Each request method builds a form
 * map and starts an AsyncTask on THREAD_POOL_EXECUTOR, so several requests can run in parallel. In
 * that task, doInBackground posts the map with AtApiUtils.postString, then blocks on a one-count
 * latch until the success or error listener has run. onPostExecute then reports to the
 * ResultCallback on the main thread. Replies are JSON: an integer code of 0 means msg holds an
 * object that Gson maps to the result type, and any other code means msg is the error text.
 */
package com.taldalia.avatarlauncher.multiapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.models.LogL;
import com.taldalia.avatar.models.VaReqInfo;
import com.taldalia.avatar.utils.ApiConfig;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatarlauncher.changeapp.model.AppIconChangeInfo;
import com.taldalia.avatarlauncher.multiapp.activity.RealPayActivity;
import com.taldalia.avatarlauncher.multiapp.model.NetPayInfo;
import com.taldalia.avatarlauncher.multiapp.model.NetPayReqInfo;
import com.taldalia.avatarlauncher.multiapp.model.NetPayResult;
import com.taldalia.avatarlauncher.multiapp.model.WXPayInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class PayUtils {
    /**
     * Each endpoint is joined to ApiConfig.host once, when the class is initialized, so a later
     * change to the host is not picked up by these constants.
     */
    private static final String ALIPAY_ADD_URL = ApiConfig.host + "/fs_client_api/client/order/alipay/fsAdd";
    private static final String PAY_ADD_URL = ApiConfig.host + "/fs_client_api/client/order/pay/fsAdd";
    private static final String PAY_ORDER_URL = ApiConfig.host + "/fs_client_api/client/order/pay/order";
    private static final String PAY_RESULT_URL = ApiConfig.host + "/fs_client_api/client/order/payResult";
    private static final String WECHAT_UNIFIED_ORDER_URL = ApiConfig.host + "/fs_client_api/client/wxPay/unifiedOrder";

    public static String currentOrderNo = null;

    /**
     * Posts apkName, pkgName, fsId and g_sn from reqInfo to PAY_ORDER_URL and returns at once. The
     * outcome arrives later on the main thread: a NetPayInfo through callback.onResult, or a
     * server or Volley message through callback.onError.
     */
    public static void requestPayInfoNew(final Context context, final NetPayReqInfo reqInfo, final ResultCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            // The count is one because exactly one of the two listeners below runs for the
            // request, and each counts down once.
            final CountDownLatch latch = new CountDownLatch(1);
            // These fields are written by the listeners and read in onPostExecute. countDown
            // happens-before await returns, so doInBackground sees the writes, and AsyncTask then
            // carries them over to onPostExecute.
            boolean success = false;
            String errorMsg = null;
            NetPayInfo payInfo;

            @Override
            protected Void doInBackground(Void... params) {
                LogL.d("PayUtils getPayInfoNew doInBackground >>");

                // HashMap accepts nulls, so a null getter result goes into the map as a null value
                // rather than failing here.
                Map<String, String> map = new HashMap<>();
                map.put("apkName", reqInfo.getApkName());
                map.put("pkgName", reqInfo.getPkgName());
                map.put("fsId", reqInfo.getFsId());
                map.put("g_sn", reqInfo.getG_sn());

                AtApiUtils.postString(PAY_ORDER_URL, map, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogL.d("PayUtils getPayInfoNew onResponse>>" + response);
                        try {
                            // getInt throws JSONException when code is missing or not numeric.
                            // That lands in the catch below while success still has its initial
                            // false.
                            int code = response.getInt("code");
                            LogL.d("PayUtils getPayInfoNew onResponse code>>" + code);

                            // A nonzero code means msg is read as plain text; for example,
                            // {"code": 1, "msg": "no stock"} ends in onError("no stock").
                            if (code != 0) {
                                success = false;
                                errorMsg = response.getString("msg");
                            } else {
                                success = true;
                                // On code 0, msg must be a JSON object. It is turned back into a
                                // string so that Gson can fill NetPayInfo through its field
                                // mapping.
                                JSONObject object = response.getJSONObject("msg");
                                LogL.d("PayUtils getPayInfoNew onResponse object>>" + object);

                                Gson gson = new Gson();
                                payInfo = gson.fromJson(object.toString(), NetPayInfo.class);
                                LogL.d("PayUtils getPayInfoNew onResponse result>>" + payInfo);
                            }
                        } catch (Exception e) {
                            LogL.d("PayUtils getPayInfoNew onResponse Exception>>" + e);

                            // The exception text becomes the reason handed to onError.
                            errorMsg = e.getMessage();
                        }
                        // This is reached after both code branches and after the catch, so the
                        // await below is released for every outcome of this listener.
                        latch.countDown();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogL.d("PayUtils getPayInfoNew onErrorResponse>>" + error);
                        success = false;
                        // VolleyError messages can be null, for example on a timeout, and in that
                        // case onError receives null.
                        errorMsg = error.getMessage();

                        latch.countDown();
                    }
                }, "getPayInfoNew");

                try {
                    // Blocks this pool thread, not the main thread. await has no timeout, so the
                    // task only moves on after one of the listeners has counted down.
                    latch.await();
                } catch (InterruptedException e) {
                    // If the thread is interrupted, the wait ends early and onPostExecute reports
                    // whatever the fields hold; with the initial values, that is onError(null).
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                LogL.d("UPayUtils getPayInfoNew onPostExecute success>>" + success);
                if (success) {
                    callback.onResult(payInfo);
                } else {
                    callback.onError(errorMsg);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Follows the same flow and parsing as requestPayInfoNew, but sends only apkName and pkgName,
     * to PAY_ADD_URL. The result is also a NetPayInfo.
     */
    public static void requestPayInfoByApk(final Context context, final String apkName, final String pkgName, final ResultCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            final CountDownLatch latch = new CountDownLatch(1);
            boolean success = false;
            String errorMsg = null;
            NetPayInfo payInfo;

            @Override
            protected Void doInBackground(Void... params) {
                LogL.d("PayUtils getPayInfoNew doInBackground >>");

                Map<String, String> map = new HashMap<>();
                map.put("apkName", apkName);
                map.put("pkgName", pkgName);

                // The success listener applies the same code/msg rules as in requestPayInfoNew.
                // Every path ends with the countDown that releases the await below.
                AtApiUtils.postString(PAY_ADD_URL, map, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogL.d("PayUtils getPayInfoNew onResponse>>" + response);
                        try {
                            int code = response.getInt("code");
                            LogL.d("PayUtils getPayInfoNew onResponse code>>" + code);

                            if (code != 0) {
                                success = false;
                                errorMsg = response.getString("msg");
                            } else {
                                success = true;
                                JSONObject object = response.getJSONObject("msg");
                                LogL.d("PayUtils getPayInfoNew onResponse object>>" + object);

                                Gson gson = new Gson();
                                payInfo = gson.fromJson(object.toString(), NetPayInfo.class);
                                LogL.d("PayUtils getPayInfoNew onResponse result>>" + payInfo);
                            }
                        } catch (Exception e) {
                            LogL.d("PayUtils getPayInfoNew onResponse Exception>>" + e);

                            errorMsg = e.getMessage();
                        }
                        latch.countDown();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogL.d("PayUtils getPayInfoNew onErrorResponse>>" + error);
                        success = false;
                        errorMsg = error.getMessage();

                        latch.countDown();
                    }
                }, "getPayInfoNew");

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                LogL.d("UPayUtils getPayInfoNew onPostExecute success>>" + success);
                if (success) {
                    callback.onResult(payInfo);
                } else {
                    callback.onError(errorMsg);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the same two fields as requestPayInfoByApk and parses the reply into NetPayInfo the
     * same way. It differs in posting to ALIPAY_ADD_URL and in its log tags.
     */
    public static void requestPayInfo(final Context context, final String apkName, final String pkgName, final ResultCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            final CountDownLatch latch = new CountDownLatch(1);
            boolean success = false;
            String errorMsg = null;
            NetPayInfo payInfo;

            @Override
            protected Void doInBackground(Void... params) {
                LogL.d("PayUtils getPayInfo doInBackground >>");

                Map<String, String> map = new HashMap<>();
                map.put("apkName", apkName);
                map.put("pkgName", pkgName);

                AtApiUtils.postString(ALIPAY_ADD_URL, map, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogL.d("PayUtils getPayInfo onResponse>>" + response);
                        try {
                            int code = response.getInt("code");
                            LogL.d("PayUtils getPayInfo onResponse code>>" + code);

                            if (code != 0) {
                                success = false;
                                errorMsg = response.getString("msg");
                            } else {
                                success = true;
                                // Unlike requestPayInfoNew, the parsed object is not logged here;
                                // the mapping to NetPayInfo is the same.
                                JSONObject object = response.getJSONObject("msg");

                                Gson gson = new Gson();
                                payInfo = gson.fromJson(object.toString(), NetPayInfo.class);
                            }
                        } catch (Exception e) {
                            LogL.d("PayUtils getPayInfo onResponse Exception>>" + e);

                            errorMsg = e.getMessage();
                        }
                        latch.countDown();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogL.d("PayUtils getPayInfo onErrorResponse>>" + error);
                        success = false;
                        errorMsg = error.getMessage();

                        latch.countDown();
                    }
                }, "getPayInfo");

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                LogL.d("UPayUtils getPayInfo onPostExecute success>>" + success);
                if (success) {
                    callback.onResult(payInfo);
                } else {
                    callback.onError(errorMsg);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks PAY_RESULT_URL about the order named by orderNo. A code 0 reply is mapped to
     * NetPayResult and handed to callback.onResult.
     */
    public static void requestPayResult(final Context context, final String orderNo, final ResultCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            final CountDownLatch latch = new CountDownLatch(1);
            boolean success = false;
            String errorMsg = null;
            NetPayResult payResult;

            @Override
            protected Void doInBackground(Void... params) {
                LogL.d("PayUtils getPayResult doInBackground >>");

                Map map = new HashMap();
                // orderNo is the only form field; the order number must come from the caller.
                map.put("orderNo", orderNo);

                LogL.d("PayUtils getPayResult map>>" + map);

                AtApiUtils.postString(PAY_RESULT_URL, map, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogL.d("PayUtils getPayResult onResponse>>" + response);
                        try {
                            int code = response.getInt("code");
                            LogL.d("PayUtils getPayResult onResponse code>>" + code);

                            if (code != 0) {
                                success = false;
                                errorMsg = response.getString("msg");
                            } else {
                                success = true;
                                // On code 0, msg has to be an object, and its keys fill
                                // NetPayResult through Gson.
                                JSONObject object = response.getJSONObject("msg");

                                Gson gson = new Gson();
                                payResult = gson.fromJson(object.toString(), NetPayResult.class);
                            }
                        } catch (Exception e) {
                            LogL.d("PayUtils getPayResult onResponse Exception>>" + e);
                        }
                        latch.countDown();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogL.d("PayUtils getPayResult onErrorResponse>>" + error);
                        success = false;
                        errorMsg = error.getMessage();

                        latch.countDown();
                    }
                }, "getPayResult");
                // Same blocking wait as in the other request methods; the result is only reported
                // after a listener has run.
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                LogL.d("UPayUtils getPayResult onPostExecute success>>" + success);
                // onResult receives payResult typed as NetPayResult, so the callback has to expect
                // that type for this request.
                if (success) {
                    callback.onResult(payResult);
                } else {
                    callback.onError(errorMsg);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends orderNo to WECHAT_UNIFIED_ORDER_URL. A code 0 reply is mapped to WXPayInfo, and other
     * codes pass msg to onError.
     */
    public static void requestWeChatPayInfo(final Context context, final String orderNo, final ResultCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            final CountDownLatch latch = new CountDownLatch(1);
            boolean success = false;
            String errorMsg = null;
            WXPayInfo wxPayInfo;

            @Override
            protected Void doInBackground(Void... params) {
                LogL.d("PayUtils getWeChatPayInfo doInBackground >>");

                Map map = new HashMap();
                map.put("orderNo", orderNo);

                LogL.d("PayUtils getWeChatPayInfo map>>" + map);

                AtApiUtils.postString(WECHAT_UNIFIED_ORDER_URL, map, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogL.d("PayUtils getWeChatPayInfo onResponse>>" + response);
                        try {
                            int code = response.getInt("code");
                            LogL.d("PayUtils getWeChatPayInfo onResponse code>>" + code);

                            if (code != 0) {
                                success = false;
                                errorMsg = response.getString("msg");
                            } else {
                                success = true;
                                JSONObject object = response.getJSONObject("msg");

                                Gson gson = new Gson();
                                // WXPayInfo is filled from the msg object's keys through Gson,
                                // just as the NetPayInfo results are.
                                wxPayInfo = gson.fromJson(object.toString(), WXPayInfo.class);
                            }
                        } catch (Exception e) {
                            LogL.d("PayUtils getWeChatPayInfo onResponse Exception>>" + e);
                        }
                        latch.countDown();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogL.d("PayUtils getWeChatPayInfo onErrorResponse>>" + error);
                        success = false;
                        errorMsg = error.getMessage();

                        latch.countDown();
                    }
                }, "getWeChatPayInfo");
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                LogL.d("UPayUtils getWeChatPayInfo onPostExecute success>>" + success);
                if (success) {
                    // callback.onResult receives a WXPayInfo here instead of the NetPayInfo or
                    // NetPayResult the other methods deliver.
                    callback.onResult(wxPayInfo);
                } else {
                    callback.onError(errorMsg);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens RealPayActivity with reqInfo stored under the extra key va_reqinof. Anything that
     * reads it back must use that exact key.
     */
    public static void startRealPay(Context context, VaReqInfo reqInfo) {
        Intent intent = new Intent(context, RealPayActivity.class);
        intent.putExtra("va_reqinof", reqInfo);
        context.startActivity(intent);
    }

    /**
     * Dispatches on reqInfo.mFrom; values other than 1, 2, 3, 4, 7010 and 7020 do nothing. Every
     * branch except 1 finishes context here when mNeedFinish is set and context is an Activity.
     * For 1, install makes that decision itself once its UI work is done.
     */
    public static void handleVaRequest(Context context, VaReqInfo reqInfo) {
        if (reqInfo.mFrom == 1) {
            // mFrom 1 is the value startWithUserId sets before the VIP check.
            PluginInstaller.install(context, reqInfo);
        } else if (reqInfo.mFrom == 2) {
            // Launches the ApkItem that the shared config holds for mPackageName and mUserId.
            MultiAppLauncher.startApp(context, MultiAppUtils.getConfig().getApkItem(reqInfo.mPackageName, reqInfo.mUserId));
            if (reqInfo.mNeedFinish && context instanceof Activity) {
                ((Activity) (context)).finish();
            }
        } else if (reqInfo.mFrom == 3) {
            // mSubFrom 2 posts event 10011 carrying an AppIconChangeInfo built from mChangeAppPid
            // and mChangeAppIconPos. Any other mSubFrom posts 10010 carrying only mChangeAppPid.
            if (reqInfo.mSubFrom == 2) { // change app
                AppIconChangeInfo confg = new AppIconChangeInfo();
                confg.mPid = reqInfo.mChangeAppPid;
                confg.mPosition = reqInfo.mChangeAppIconPos;
                de.greenrobot.event.EventBus.getDefault().post(new Event(10011, confg));
            } else {
                de.greenrobot.event.EventBus.getDefault().post(new Event(10010, reqInfo.mChangeAppPid));
            }
            if (reqInfo.mNeedFinish && context instanceof Activity) {
                ((Activity) (context)).finish();
            }
        } else if (reqInfo.mFrom == 4) {
            // setPackage limits delivery of this broadcast to receivers in the app's own package.
            Intent intent = new Intent("com.taldalia.avatar.user_check_fortheme_result");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            if (reqInfo.mNeedFinish && context instanceof Activity) {
                ((Activity) (context)).finish();
            }
        } else if (reqInfo.mFrom == 7010) {
            // 7010 performs no action of its own beyond the optional finish.
            if (reqInfo.mNeedFinish && context instanceof Activity) {
                ((Activity) (context)).finish();
            }
        } else if (reqInfo.mFrom == 7020) {
            // Calls AtActivityManager.userCenter first, then applies the same optional finish as
            // the other branches.
            AtActivityManager.userCenter(context);
            if (reqInfo.mNeedFinish && context instanceof Activity) {
                ((Activity) (context)).finish();
            }
        }
    }
}
