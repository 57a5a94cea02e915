/*
 * Posts a check request for a multi-app launch and, when the reply's UserChkInfo is ok, hands the
 * VaReqInfo to PayUtils.handleVaRequest; otherwise it shows a dialog offering login and up to
 * three goods options. requestVipCheck first requires network access and the IMEI permission, then
 * posts the request fields to one of two auth-check URLs. Goods buttons lead to purchaseGoods or
 * purchaseVipReduction, each of which runs LoginManager.login first when no user is cached and
 * picks the next step from the VIP flag of the user cached after login. The same VaReqInfo object
 * travels through every step, and purchaseGoods writes the chosen goods id into it.
 */
package com.taldalia.avatarlauncher.multiapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import base.utils.NetworkUtils;
import base.utils.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.models.User;
import com.taldalia.avatar.models.VaReqInfo;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.user.UserActions;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.LoginManager;
import com.taldalia.avatar.utils.UserUrls;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.model.GoodsInfo;
import com.taldalia.avatarlauncher.multiapp.model.UserChkInfo;
import com.taldalia.commonres.TaldaliaAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MultiAppVipHelper {

    public static void requestVipCheck(final Context context, final VaReqInfo vaReqInfo) {
        final User user = AppGlobals.getCachedUser();
        // Without network a toast is shown and nothing is sent; the IMEI permission is checked
        // only when network is available, and a missing one opens the permission query screen
        // instead of sending.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context,
                    context.getString(R.string.error_network_timeout));
        } else if (!Utils.checkImeiPermission(context)) {
            Utils.startImeiPermissionQueryActivity(context, context.getString(R.string.multiapp));
        } else {
            // Request fields come straight from vaReqInfo; the form value is sent under the name
            // tag.
            HashMap<String, String> params = new HashMap<>();
            params.put("tag", vaReqInfo.getForm());
            params.put("pkgName", vaReqInfo.getPkgName());
            params.put("fsId", vaReqInfo.getFsId());
            params.put("apkName", vaReqInfo.getApkName());

            // The global flag picks the V2 or the non-V2 auth-check URL; both receive the same
            // params.
            String url = AppGlobals.useAuthCheckV2() ? UserUrls.getAuthCheckV2Url() : UserUrls.getAuthCheckUrl();
            AtApiUtils.postString(url, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject obj) {
                            handleResponse(obj);
                        }

                        void handleResponse(JSONObject obj) {
                            ApiResponse resp = new ApiResponse<>(obj,
                                    new TypeToken<UserChkInfo>() {
                                    });
                            // The reply can arrive after the asking screen has closed; for a
                            // finishing or destroyed Activity it is dropped, so no toast or dialog
                            // is put on a window that is going away. A non-Activity context skips
                            // this check.
                            if(context instanceof  Activity){
                                Activity activity = (Activity) context;
                                if(activity.isFinishing() || activity.isDestroyed()){

                                    return;
                                }
                            }

                            // A failed API response shows the server message as a toast and
                            // nothing else.
                            if (!resp.ok) {
                                NetworkUtils.showToast(
                                        context, resp.getMsg());
                            } else {
                                final UserChkInfo userChkInfo = (UserChkInfo) resp.getData();
                                // An ok check goes straight on to the request; otherwise the
                                // server message and goods list drive the dialog.
                                if (userChkInfo.isOk()) {
                                    PayUtils.handleVaRequest(context, vaReqInfo);
                                    // Uses the user captured before the request was sent: a cached
                                    // non-VIP user triggers a refresh broadcast, while no user or
                                    // a VIP user sends none.
                                    if (user != null && !user.isVip()) {
                                        UserActions.sendRefreshBroadcast(context);
                                    }
                                } else {
                                    final TaldaliaAlertDialog alertDialog = new TaldaliaAlertDialog(context, R.style.Theme_CNshiyueres_Dialog_Alert);
                                    alertDialog.setContentLayout(7);
                                    alertDialog.setTitle(R.string.at_safety_tips);
                                    alertDialog.setMessage(userChkInfo.msg);

                                    alertDialog.getBuilder().setNegativeButton(context.getString(R.string.cancel), null);
                                    // The login button is added only when no user is cached at
                                    // reply time, which can differ from the user read before the
                                    // request.
                                    if (AppGlobals.getCachedUser() == null) {
                                        String btnText = context.getString(R.string.login_or_reg);
                                        // mFrom values 3 and 4 swap the button text for the
                                        // vip_to_reg string; the click action stays the same login
                                        // call.
                                        if (vaReqInfo.mFrom == 3 || vaReqInfo.mFrom == 4) {
                                            btnText = context.getString(R.string.vip_to_reg);
                                        }
                                        alertDialog.getBuilder().setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AtActivityManager.userLogin(context);
                                            }
                                        });
                                    }
                                    ArrayList<GoodsInfo> goods = userChkInfo.goods;
                                    // at most three goods buttons
                                    for (int i = 0; i < goods.size() && i < 3; ++i) {
                                        final GoodsInfo g = goods.get(i);
                                        alertDialog.setButtonAt(i, 0, g.title, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The goods item is read back from the clicked
                                                // view's tag, which is expected to hold the
                                                // GoodsInfo passed as the last argument to
                                                // setButtonAt.
                                                GoodsInfo goods = (GoodsInfo) v.getTag();
                                                // The g_sn vip_reduction is routed to the reduction
                                                // flow; any other id starts a purchase of that goods
                                                // item.
                                                if (goods.g_sn.equals("vip_reduction")) {
                                                    purchaseVipReduction(context, vaReqInfo);
                                                } else {
                                                    purchaseGoods(context, vaReqInfo, goods);
                                                }
                                                // The dialog is dismissed once the chosen flow has
                                                // been started, even while a login it opened is
                                                // still pending.
                                                alertDialog.dismiss();
                                            }
                                        }, g);
                                    }

                                    alertDialog.showAtBottom();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Every Volley error, not only a timeout, is reported with the network
                            // timeout message.
                            NetworkUtils.showToast(context, context.getString(R.string.error_network_timeout));
                        }
                    }
            );
        }
    }

    /**
     * Records the goods id on vaReqInfo before anything else, so both the login path and the
     * direct path carry the chosen goods into PayUtils.
     */
    private static void purchaseGoods(final Context context, final VaReqInfo vaReqInfo, GoodsInfo goodsInfo) {
        vaReqInfo.mG_sn = goodsInfo.g_sn;
        if (AppGlobals.getCachedUser() == null) {
            LoginManager.login(context, new LoginManager.LoginListener() {
                @Override
                public void onLoggedIn() {
                    // After login the cached user is read again: a VIP user skips payment and goes
                    // to handleVaRequest, anyone else, including a user still null, goes to
                    // startRealPay.
                    User user = AppGlobals.getCachedUser();
                    if (user != null && user.isVip()) {
                        PayUtils.handleVaRequest(context, vaReqInfo);
                    } else {
                        PayUtils.startRealPay(context, vaReqInfo);
                    }
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onReset() {

                }
            });
        } else {
            // A user already logged in goes to payment without a VIP check.
            PayUtils.startRealPay(context, vaReqInfo);
        }
    }

    /**
     * Unlike purchaseGoods, it leaves mG_sn unchanged, and a non-VIP outcome routes to
     * UserActions.routeToEvalState instead of to payment.
     */
    private static void purchaseVipReduction(final Context context, final VaReqInfo vaReqInfo) {
        if (AppGlobals.getCachedUser() == null) {
            LoginManager.login(context, new LoginManager.LoginListener() {
                @Override
                public void onLoggedIn() {
                    User user = AppGlobals.getCachedUser();
                    if (user != null && user.isVip()) {
                        PayUtils.handleVaRequest(context, vaReqInfo);
                    } else {
                        UserActions.routeToEvalState(context);
                    }
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onReset() {

                }
            });
        } else {
            // An already logged-in user is routed to routeToEvalState directly, without a VIP
            // check.
            UserActions.routeToEvalState(context);
        }
    }
}
