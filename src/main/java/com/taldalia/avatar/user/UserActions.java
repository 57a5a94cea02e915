/*
 * Static helpers around the signed-in user. refreshUser posts the cached user's id to the detail
 * endpoint and stores the parsed User through AppGlobals.saveUser. routeToEvalState fetches the
 * evaluation detail and opens whatever activity AtActivityManager picks for it.
 * sendRefreshBroadcast sends a refresh action to this package only, and scaleBitmap resizes a
 * bitmap. Both network methods return at once; their results arrive later in the Volley listeners,
 * and nothing here waits for them or reports back to the caller.
 */
package com.taldalia.avatar.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.User;
import com.taldalia.avatar.models.UserEvalVipReduction;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.UserUrls;

import base.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserActions {
    /**
     * Does nothing when no user is cached. A response whose ApiResponse is not ok leaves the
     * cached user as it was.
     */
    public static void refreshUser(final Context context) {
        User cachedUser = AppGlobals.getCachedUser();
        if (cachedUser != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AppGlobals.getCachedUser().getId());
            AtApiUtils.postString(UserUrls.getDetailUrl(), params, new Response.Listener() {
                public void onResponse(Object obj) {
                    parseResponse((JSONObject) obj);
                }

                public void parseResponse(JSONObject response) {
                    // The anonymous TypeToken subclass keeps the User type argument at runtime, so
                    // ApiResponse can deserialize the data field as a User.
                    ApiResponse<User> apiResponse = new ApiResponse(response, new TypeToken<User>() {
                    });
                    if (apiResponse.getOk()) {
                        AppGlobals.saveUser((User) apiResponse.getData(), false);
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                }
            }, "");
        }
    }

    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent("com.taldalia.avatar.need_to_refresh_user");
        // setPackage limits delivery to receivers inside this app's own package, so other apps
        // never get the refresh request.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


    /**
     * A response that is not ok shows the server's message as a toast. Any Volley error shows the
     * network-timeout string, whatever its real cause.
     */
    public static void routeToEvalState(final Context context) {
        AtApiUtils.postString(UserUrls.getEvalDetailUrl(), new Response.Listener() {
            public void onResponse(Object obj) {
                parseResponse((JSONObject) obj);
            }

            public void parseResponse(JSONObject response) {
                ApiResponse<UserEvalVipReduction> apiResponse = new ApiResponse(response, new TypeToken<UserEvalVipReduction>() {
                });
                if (apiResponse.getOk()) {
                    AtActivityManager.goToActivityByEvalState(context, (UserEvalVipReduction) apiResponse.getData());
                } else {
                    NetworkUtils.showToast(context, apiResponse.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                NetworkUtils.showToast(context, context.getString(R.string.error_network_timeout));
            }
        });
    }

    /**
     * Returns orgBmp itself when both targets are at least the current size. Otherwise each axis
     * is scaled on its own, so aspect ratio is not kept and one axis can grow. For a 200x100
     * bitmap, targets 100x100 give scales 0.5 by 1.0 and a 100x100 result, while targets 100x150
     * give 0.5 by 1.5.
     */
    public static Bitmap scaleBitmap(Bitmap orgBmp, double newWidth, double newHeight, boolean recyle) {
        float orgWidth = (float) orgBmp.getWidth();
        float orgHeight = (float) orgBmp.getHeight();
        if (newWidth >= ((double) orgWidth) && newHeight >= ((double) orgHeight)) {
            return orgBmp;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / orgWidth, (float) newHeight / orgHeight);
        Bitmap bmp = Bitmap.createBitmap(orgBmp, 0, 0, (int) orgWidth, (int) orgHeight, matrix, true);
        // orgBmp is recycled only when a new bitmap was made and recyle is true; in that case
        // callers must not use orgBmp afterwards.
        if (!recyle) {
            return bmp;
        }
        orgBmp.recycle();
        return bmp;
    }
}
