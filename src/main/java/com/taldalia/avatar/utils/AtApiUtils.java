/*
 * Builds backend URLs and sends Volley JSON requests through one shared RequestManager, attaching
 * a common set of user, device and location values either as query parameters or as signed request
 * headers. The URL helpers resolve a relative Uri.Builder path against ApiConfig.host or a given
 * host, and fill {city}, {latitude}, {longitude}, {uid} and {v} placeholders. The public get,
 * post, put and delete wrappers call action, actionSting, actionArray or actionMultipart. Each of
 * these first requires that the prompt is agreed and the network is available, then builds a
 * request with a private factory and enqueues it plainly, by tag, or with retry. When that check
 * fails, the error listener instead gets a NetworkError at once. The factories log only in
 * non-release builds and report every built URL to AtController.addApiUsed.
 */
package com.taldalia.avatar.utils;

import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtController;
import com.taldalia.avatar.cardpool.model.CharsetJsonArrayRequest;
import com.taldalia.avatar.prefs.AppPrefs;

import base.utils.CryptoUtils;
import base.utils.DateUtils;
import base.utils.NetworkUtils;
import base.utils.StringUtils;
import base.utils.location.LocationManager;
import base.utils.network.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtApiUtils {
    /**
     * The value 1 is the one the postString overload with a method argument checks to switch the
     * content type to form-urlencoded. Any other value, such as CONTENT_TYPE_JSON's 0, keeps the
     * superclass content type.
     */
    public static final int CONTENT_TYPE_FORM_URL_ENCODE = 1;
    public static final int CONTENT_TYPE_JSON = 0;
    public static final String TAG = "AtApiUtils";
    /**
     * Every enqueue and cancel in this class goes through this single instance, so tags given here
     * are shared with any other code that uses the same RequestManager.
     */
    private static RequestManager mInstance = RequestManager.getInstance();
    private static AppPrefs preferenceManager = AppPrefs.getInstance();
    private static Map<String, String> postHeaders = new HashMap();

    static {
        postHeaders.put("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Delegates with an empty host, which the two-argument version replaces with ApiConfig.host.
     */
    public static String finalUrl(Builder builder) {
        return finalUrl("", builder);
    }

    /**
     * Delegates with an empty host. The caller's builder is changed in place, because the common
     * query parameters are appended to it.
     */
    public static String finalUrlWithParams(Builder builder) {
        return finalUrlWithParams("", builder);
    }

    /**
     * Gives the same result as finalUrl(builder).
     */
    public static String newFinalUrl(Builder builder) {
        return finalUrl("", builder);
    }

    /**
     * A builder whose text starts with "http" is returned unchanged, so absolute URLs skip the
     * host. Otherwise the host and path are joined with no separator: "/checkUpdate" becomes
     * ApiConfig.host + "/checkUpdate", so the slash must come from one of the two parts.
     */
    public static String finalUrl(String hostUrl, Builder builder) {
        if (builder.toString().startsWith("http")) {
            return builder.toString();
        }
        return (StringUtils.isEmpty(hostUrl) ? ApiConfig.host : hostUrl) + builder.toString();
    }

    public static String newFinalUrl(String hostUrl, Builder builder) {
        return finalUrl(hostUrl, builder);
    }

    /**
     * Appends the common parameters to the caller's builder before resolving the host, so calling
     * this twice on one builder repeats every key. The keys and sources match H-Common-Param in
     * getHeaders, except that city and province here come straight from LocationManager, and null
     * or empty values become "".
     */
    public static String finalUrlWithParams(String hostUrl, Builder builder) {
        // Location info is read separately for each field, so the values are whatever getInfo
        // returns at each read.
        String city = LocationManager.getInstance().getInfo().city;
        String province = LocationManager.getInstance().getInfo().province;
        builder.appendQueryParameter("theme", "avatarLauncher");
        builder.appendQueryParameter("token", AppGlobals.getCachedUserId());
        builder.appendQueryParameter("device", ApiConfig.defaultHost);
        builder.appendQueryParameter("imei", AppGlobals.getDeviceId2());
        builder.appendQueryParameter("uid", AppGlobals.getUserId());
        builder.appendQueryParameter("city", StringUtils.isEmpty(city) ? "" : city);
        builder.appendQueryParameter("lat", String.valueOf(LocationManager.getInstance().getInfo().latitude));
        builder.appendQueryParameter("lng", String.valueOf(LocationManager.getInstance().getInfo().longitude));
        // apiversion is filled from ApiConfig.maxRetry and device from ApiConfig.defaultHost, the
        // same sources getHeaders uses for those keys.
        builder.appendQueryParameter("apiversion", String.valueOf(ApiConfig.maxRetry));
        builder.appendQueryParameter("model", Build.MODEL);
        builder.appendQueryParameter("c_version", AppGlobals.getAppVersionName());
        builder.appendQueryParameter("from", "client_" + AppGlobals.getAppVersionName());
        builder.appendQueryParameter("province", StringUtils.isEmpty(province) ? "" : province);
        builder.appendQueryParameter("channel", AppGlobals.clientChannel);
        // The "http" check runs after the parameters are appended, so absolute URLs also receive
        // them.
        if (builder.toString().startsWith("http")) {
            return builder.toString();
        }
        return (StringUtils.isEmpty(hostUrl) ? ApiConfig.host : hostUrl) + builder.toString();
    }

    /**
     * Resolves the host the same way as finalUrl(hostUrl, builder) and appends no parameters.
     */
    public static String finalUrlWithParamsSuGou(String hostUrl, Builder builder) {
        if (builder.toString().startsWith("http")) {
            return builder.toString();
        }
        return (StringUtils.isEmpty(hostUrl) ? ApiConfig.host : hostUrl) + builder.toString();
    }

    /**
     * Replaces every {uid} with NetworkUtils.getUid(), and every {v} with that uid encrypted by
     * CryptoUtils and then URL-encoded as UTF-8. For example, "/a?u={uid}&s={v}" gets both values.
     * A null url returns null.
     */
    public static String setupVerifyParam(String url) {
        if (url == null) {
            return null;
        }
        String newUrl = url;
        if (newUrl.contains("{uid}")) {
            newUrl = newUrl.replace("{uid}", NetworkUtils.getUid());
        }
        if (newUrl.contains("{v}")) {
            // Any exception during encryption or encoding is swallowed, and the URL keeps its
            // literal {v}.
            try {
                newUrl = newUrl.replace("{v}", URLEncoder.encode(CryptoUtils.encrypt(NetworkUtils.getUid()), "UTF-8"));
            } catch (Exception e) {
            }
        }
        return newUrl;
    }

    public static String setupUrlParams(String url) {
        if (url == null) {
            return null;
        }
        String newUrl = url;
        Builder builder = Uri.parse(url).buildUpon();
        if (!newUrl.contains("{city}")) {
            newUrl = builder.appendQueryParameter("city", LocationManager.getInstance().getInfo().city).toString();
        } else {
            // String.replace throws NullPointerException for a null replacement, so a non-null
            // city is required whenever the URL holds {city}.
            newUrl = newUrl.replace("{city}", LocationManager.getInstance().getInfo().city);
            builder = Uri.parse(newUrl).buildUpon();
        }
        // newUrl already holds the builder's text after the city step, so this check sees any
        // parameter that was just appended.
        if (!newUrl.contains("{latitude}")) {
            newUrl = builder.appendQueryParameter("latitude", String.valueOf(LocationManager.getInstance().getInfo().latitude)).toString();
        } else {
            newUrl = newUrl.replace("{latitude}", String.valueOf(LocationManager.getInstance().getInfo().latitude));
            builder = Uri.parse(newUrl).buildUpon();
        }
        if (!newUrl.contains("{longitude}")) {
            newUrl = builder.appendQueryParameter("longitude", String.valueOf(LocationManager.getInstance().getInfo().longitude)).toString();
        } else {
            newUrl = newUrl.replace("{longitude}", String.valueOf(LocationManager.getInstance().getInfo().longitude));
            builder = Uri.parse(newUrl).buildUpon();
        }
        // The uid is substituted only as a placeholder and never appended as a parameter.
        if (newUrl.contains("{uid}")) {
            newUrl = newUrl.replace("{uid}", NetworkUtils.getUid());
            builder = Uri.parse(newUrl).buildUpon();
        }
        if (newUrl.contains("{v}")) {
            // Only UnsupportedEncodingException is caught here, unlike setupVerifyParam, which
            // catches any exception. If it is thrown, the builder keeps the URL from the step
            // before.
            try {
                newUrl = newUrl.replace("{v}", URLEncoder.encode(CryptoUtils.encrypt(NetworkUtils.getUid()), "UTF-8"));
                builder = Uri.parse(newUrl).buildUpon();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Same algorithm as setupUrlParams, but with caller-supplied strings instead of
     * LocationManager values. A null argument whose placeholder is present in the URL makes
     * String.replace throw.
     */
    public static String setupLandmarkUrlParams(String url, String city, String latitude, String longitude) {
        if (url == null) {
            return null;
        }
        String newUrl = url;
        Builder builder = Uri.parse(url).buildUpon();
        if (!newUrl.contains("{city}")) {
            newUrl = builder.appendQueryParameter("city", city).toString();
        } else {
            newUrl = newUrl.replace("{city}", city);
            builder = Uri.parse(newUrl).buildUpon();
        }
        if (!newUrl.contains("{latitude}")) {
            newUrl = builder.appendQueryParameter("latitude", latitude).toString();
        } else {
            newUrl = newUrl.replace("{latitude}", latitude);
            builder = Uri.parse(newUrl).buildUpon();
        }
        if (!newUrl.contains("{longitude}")) {
            newUrl = builder.appendQueryParameter("longitude", longitude).toString();
        } else {
            newUrl = newUrl.replace("{longitude}", longitude);
            builder = Uri.parse(newUrl).buildUpon();
        }
        if (newUrl.contains("{uid}")) {
            newUrl = newUrl.replace("{uid}", NetworkUtils.getUid());
            builder = Uri.parse(newUrl).buildUpon();
        }
        if (newUrl.contains("{v}")) {
            try {
                newUrl = newUrl.replace("{v}", URLEncoder.encode(CryptoUtils.encrypt(NetworkUtils.getUid()), "UTF-8"));
                builder = Uri.parse(newUrl).buildUpon();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Cancels the requests that RequestManager holds under this tag.
     */
    public static void dequeue(Object tag) {
        mInstance.cancelRequests(tag);
    }

    /**
     * Serialises the map as key=value& pairs with URLEncoder and leaves a trailing '&'. For
     * example, {a:"1 2"} becomes "a=1+2&". Keys and values must be non-null, since
     * URLEncoder.encode rejects null. An unknown encoding becomes a RuntimeException.
     */
    private static byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * For GET no JSON body is passed; for other methods an empty JSONObject is passed, but the
     * overridden getBody decides what is actually sent. A form-encoded body and content type are
     * used only for PUT or POST with a non-empty params map. Every other case sends no body and
     * keeps the superclass content type. Headers come from getHeaders(), which Volley calls when
     * it performs the request, so the timestamp and signature are made at send time.
     */
    private static JsonObjectRequest getJsonRequest(int method, String url, final Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, method != Request.Method.GET ? new JSONObject(Collections.<String, String>emptyMap()) : null, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                // Example: POST with {a:"1"} gives form-urlencoded; GET, DELETE, null params or an
                // empty map fall back to the superclass type.
                if ((method != Request.Method.PUT && method != Request.Method.POST) || params == null || params.size() <= 0) {
                    return super.getBodyContentType();
                }
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                // The same three conditions as getBodyContentType, so the body and content type
                // always agree.
                if (params == null || params.size() <= 0 || !(method == Request.Method.PUT || method == Request.Method.POST)) {
                    return null;
                }
                return AtApiUtils.encodeParameters(params, getParamsEncoding());
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AtApiUtils.getHeaders();
            }
        };
        // Only in non-release builds; the full params values are written to the log.
        if (!AppGlobals.isRelease) {
            Log.d(TAG, "call url:" + url);
            Log.d(TAG, "call method:" + method);
            showParams(params);
        }
        // Runs only when the request is built, and every action* caller builds after its
        // availability check, so unsent requests are not recorded.
        AtController.addApiUsed(url);
        return request;
    }

    /**
     * Builds four headers. H-Common-Param is the JSON of common values, H-Timestamp is the current
     * time as 17 digits from year to millisecond, and H-Key is the constant "common". H-Sign is
     * SignUtils.encryptString over the common-param string, the key and the timestamp joined in
     * that order. Android's JSONObject.put with a null value removes the key, so any getter that
     * returns null leaves its key out of the JSON.
     */
    public static Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap();
        JSONObject commonParam = new JSONObject();
        try {
            commonParam.put("theme", "avatarLauncher");
            commonParam.put("token", AppGlobals.getCachedUserId());
            commonParam.put("device", ApiConfig.defaultHost);
            commonParam.put("imei", AppGlobals.getDeviceId2());
            commonParam.put("uid", AppGlobals.getUserId());
            commonParam.put("city", AppGlobals.getEncodedCity());
            commonParam.put("province", AppGlobals.getEncodedProvince());
            commonParam.put("lat", AppGlobals.getLatitude());
            commonParam.put("lng", AppGlobals.getLongitude());
            commonParam.put("apiversion", ApiConfig.maxRetry);
            commonParam.put("model", Build.MODEL);
            commonParam.put("c_version", AppGlobals.getAppVersionName());
            commonParam.put("from", "client_" + AppGlobals.getAppVersionName());
            commonParam.put("channel", AppGlobals.clientChannel);
            // If any put throws, the exception is swallowed and H-Common-Param is never set. The
            // signature input then starts with the text "null", from string concatenation with a
            // missing value.
            headers.put("H-Common-Param", commonParam.toString());
        } catch (Exception e) {
        }
        headers.put("H-Timestamp", DateUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmssSSS"));
        headers.put("H-Key", "common");
        // the signature covers the common params, the key and the timestamp
        headers.put("H-Sign", SignUtils.encryptString((((String) headers.get("H-Common-Param")) + ((String) headers.get("H-Key"))) + ((String) headers.get("H-Timestamp"))));
        return headers;
    }

    /**
     * A null or empty map returns null rather than "{}". A null postStr makes the string requests
     * send no body. Example: {v_name:"3.2"} gives {"v_name":"3.2"}. A null value is dropped by
     * JSONObject.put, so {k:null} gives "{}".
     */
    public static String getParamsJsonString(Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        if (params == null || params.isEmpty()) {
            return null;
        }
        try {
            for (Entry<String, String> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends postStr as raw bytes only for PUT or POST. DELETE and GET get no body even when
     * postStr is given. An empty string gives a zero-length body, not a null one. getBytes()
     * without a charset uses the platform default. The content type is not overridden, so the
     * superclass JSON type is sent along with the signed headers.
     */
    private static JsonObjectRequest getJsonStringRequest(int method, String url, final String postStr, Listener<JSONObject> listener, ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, method != Request.Method.GET ? new JSONObject(Collections.<String, String>emptyMap()) : null, listener, errorListener) {
            @Override
            public byte[] getBody() {
                if (postStr == null || !(method == Request.Method.PUT || method == Request.Method.POST)) {
                    return null;
                }
                return postStr.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AtApiUtils.getHeaders();
            }
        };
        if (!AppGlobals.isRelease) {
            Log.d(TAG, "call url:" + url);
            Log.d(TAG, "call method:" + method);
            Log.d(TAG, "call postStr:" + postStr);
        }
        AtController.addApiUsed(url);
        return request;
    }

    /**
     * This constructor issues a GET, and the logged "0" is Volley's GET value. No getHeaders
     * override is made here, so none of the signed H-* headers are sent.
     */
    private static JsonArrayRequest getJsonArrayRequest(String url, Listener<JSONArray> listener, ErrorListener errorListener) {
        JsonArrayRequest request = new JsonArrayRequest(url, listener, errorListener);
        if (!AppGlobals.isRelease) {
            Log.d(TAG, "call url:" + url);
            Log.d(TAG, "call method:0");
        }
        AtController.addApiUsed(url);
        return request;
    }

    /**
     * Uses the same body rule as getJsonRequest: form-encoded params only for PUT or POST with a
     * non-empty map. Content type and headers are left to JsonBodyRequest.
     */
    private static JsonBodyRequest getJsonMultipartRequest(int method, String url, final Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener) {
        JsonBodyRequest request = new JsonBodyRequest(method, url, method != Request.Method.GET ? new JSONObject(Collections.<String, String>emptyMap()) : null, listener, errorListener) {
            @Override
            public byte[] getBody() {
                if (params == null || params.size() <= 0 || !(method == Request.Method.PUT || method == Request.Method.POST)) {
                    return null;
                }
                return AtApiUtils.encodeParameters(params, getParamsEncoding());
            }
        };
        if (!AppGlobals.isRelease) {
            Log.d(TAG, "call url:" + url);
            Log.d(TAG, "call method:" + method);
            showParams(params);
        }
        AtController.addApiUsed(url);
        return request;
    }

    /**
     * A null map logs nothing.
     */
    private static void showParams(Map<String, String> params) {
        if (params != null) {
            for (String key : params.keySet()) {
                Log.d(TAG, "call key=" + key + " value=" + params.get(key));
            }
        }
    }

    /**
     * Passing null params means the request never has a body, whatever the method.
     */
    private static JsonObjectRequest getJsonRequest(int method, String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        return getJsonRequest(method, url, null, listener, errorListener);
    }

    /**
     * With null params the body is always null.
     */
    private static JsonBodyRequest getJsonMultipartRequest(int method, String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        return getJsonMultipartRequest(method, url, null, listener, errorListener);
    }

    /**
     * The request is built and enqueued only when both checks pass. Otherwise the error listener
     * is called on the calling thread with a NetworkError, or the call silently does nothing if
     * the listener is null. How retry is used is up to RequestManager.addRequestWithRetry.
     */
    public static void action(int method, String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int retry) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequestWithRetry(getJsonRequest(method, url, params, listener, errorListener), tag, retry);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    /**
     * Same availability check; the request is enqueued under the tag so that dequeue(tag) can
     * cancel it.
     */
    public static void action(int method, String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequestByTag(getJsonRequest(method, url, params, listener, errorListener), tag);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    /**
     * Same availability check; the request is enqueued with no tag, so dequeue cannot target it.
     */
    public static void action(int method, String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequest(getJsonRequest(method, url, params, listener, errorListener));
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    /**
     * Uses the factory without params, so the request has no body even for POST or PUT.
     */
    public static void action(int method, String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int retry) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequestWithRetry(getJsonRequest(method, url, listener, errorListener), tag, retry);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    public static void action(int method, String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequestByTag(getJsonRequest(method, url, listener, errorListener), tag);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    public static void action(int method, String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequest(getJsonRequest(method, url, listener, errorListener));
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    /**
     * Sends a caller-built string body through getJsonStringRequest, behind the same availability
     * check as action.
     */
    public static void actionSting(int method, String url, String postStr, Listener<JSONObject> listener, ErrorListener errorListener) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequest(getJsonStringRequest(method, url, postStr, listener, errorListener));
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    public static void actionSting(int method, String url, String postStr, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequestByTag(getJsonStringRequest(method, url, postStr, listener, errorListener), tag);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    /**
     * The tag and retry are passed on to RequestManager unchanged.
     */
    public static void actionSting(int method, String url, String postStr, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int retry) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequestWithRetry(getJsonStringRequest(method, url, postStr, listener, errorListener), tag, retry);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    /**
     * Array responses only, always as GET, with no signed headers.
     */
    public static void actionArray(String url, Listener<JSONArray> listener, ErrorListener errorListener, Object tag, int retry) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequestWithRetry(getJsonArrayRequest(url, listener, errorListener), tag, retry);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    /**
     * Builds a CharsetJsonArrayRequest in place, with the same logging and addApiUsed recording as
     * getJsonArrayRequest, and enqueues it with tag and retry.
     */
    public static void actionArrayUTF(String url, Listener<JSONArray> listener, ErrorListener errorListener, Object tag, int retry) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            CharsetJsonArrayRequest request = new CharsetJsonArrayRequest(url, listener, errorListener);
            if (!AppGlobals.isRelease) {
                Log.d(TAG, "call url:" + url);
                Log.d(TAG, "call method:0");
            }
            AtController.addApiUsed(url);
            mInstance.addRequestWithRetry(request, tag, retry);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    public static void actionArray(String url, Listener<JSONArray> listener, ErrorListener errorListener, Object tag) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequestByTag(getJsonArrayRequest(url, listener, errorListener), tag);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    public static void actionArray(String url, Listener<JSONArray> listener, ErrorListener errorListener) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequest(getJsonArrayRequest(url, listener, errorListener));
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    /**
     * Uses JsonBodyRequest, so the content type and headers are not overridden as they are in
     * action.
     */
    public static void actionMultipart(int method, String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequestByTag(getJsonMultipartRequest(method, url, params, listener, errorListener), tag);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    /**
     * Without params, so no body is sent.
     */
    public static void actionMultipart(int method, String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequestByTag(getJsonMultipartRequest(method, url, listener, errorListener), tag);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    /**
     * Thin wrappers over action with GET, so no body is ever sent.
     */
    public static void get(String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int retry) {
        action(Request.Method.GET, url, listener, errorListener, tag, retry);
    }

    public static void get(String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        action(Request.Method.GET, url, listener, errorListener, tag);
    }

    public static void get(String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        action(Request.Method.GET, url, listener, errorListener);
    }

    /**
     * Array variants delegate directly to actionArray and actionArrayUTF.
     */
    public static void getArray(String url, Listener<JSONArray> listener, ErrorListener errorListener, Object tag, int retry) {
        actionArray(url, listener, errorListener, tag, retry);
    }

    public static void getArrayUTF(String url, Listener<JSONArray> listener, ErrorListener errorListener, Object tag, int retry) {
        actionArrayUTF(url, listener, errorListener, tag, retry);
    }

    public static void getArray(String url, Listener<JSONArray> listener, ErrorListener errorListener, Object tag) {
        actionArray(url, listener, errorListener, tag);
    }

    public static void getArray(String url, Listener<JSONArray> listener, ErrorListener errorListener) {
        actionArray(url, listener, errorListener);
    }

    /**
     * Without params, the POST has no body and keeps the default JSON content type.
     */
    public static void post(String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int retry) {
        action(Request.Method.POST, url, listener, errorListener, tag, retry);
    }

    /**
     * These POST overloads send params form-encoded through getJsonRequest, and only when the map
     * is non-empty.
     */
    public static void post(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int retry) {
        action(Request.Method.POST, url, params, listener, errorListener, tag, retry);
    }

    public static void post(String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        action(Request.Method.POST, url, listener, errorListener, tag);
    }

    public static void post(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        action(Request.Method.POST, url, params, listener, errorListener, tag);
    }

    public static void post(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener) {
        action(Request.Method.POST, url, params, listener, errorListener);
    }

    public static void postString(String url, String postStr, Listener<JSONObject> listener, ErrorListener errorListener) {
        actionSting(Request.Method.POST, url, postStr, listener, errorListener);
    }

    /**
     * Converts the map to JSON text first. A null or empty map becomes a null postStr, so the POST
     * is sent with no body.
     */
    public static void postString(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener) {
        actionSting(Request.Method.POST, url, getParamsJsonString(params), listener, errorListener);
    }

    public static void postString(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        actionSting(Request.Method.POST, url, getParamsJsonString(params), listener, errorListener, tag);
    }

    public static void postString(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int retry) {
        actionSting(Request.Method.POST, url, getParamsJsonString(params), listener, errorListener, tag, retry);
    }

    /**
     * Passes "" rather than null, so the POST carries an empty body.
     */
    public static void postString(String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        actionSting(Request.Method.POST, url, "", listener, errorListener);
    }

    public static void postString(String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        actionSting(Request.Method.POST, url, "", listener, errorListener, tag);
    }

    public static void postString(String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int retry) {
        actionSting(Request.Method.POST, url, "", listener, errorListener, tag, retry);
    }

    /**
     * Builds the same request as postString(url, postStr, listener, errorListener); the signed
     * headers come from getJsonStringRequest in both cases.
     */
    public static void postStringWithHeader(String url, String postStr, Listener<JSONObject> listener, ErrorListener errorListener) {
        actionSting(Request.Method.POST, url, postStr, listener, errorListener);
    }

    /**
     * The request is always sent as POST. method only picks the content type: form-urlencoded when
     * it is 1 and postStr is non-null. Gated like the action* methods; enqueued without a tag.
     */
    public static void postString(String url, final String postStr, final int method, Listener<JSONObject> listener, ErrorListener errorListener) {
        // getHeaders is not overridden here, so unlike the action* paths this request carries none
        // of the signed H-* headers. The empty JSONObject's own body is never used, because
        // getBody is overridden.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(Collections.<String, String>emptyMap()), listener, errorListener) {
            @Override
            public byte[] getBody() {
                if (postStr != null) {
                    return postStr.getBytes();
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                // Example: method 1 with postStr "a=1" gives form-urlencoded; method 0, or any
                // null postStr, keeps the superclass JSON type.
                if (postStr == null || method != 1) {
                    return super.getBodyContentType();
                }
                return "application/x-www-form-urlencoded";
            }
        };
        if (!AppGlobals.isRelease) {
            Log.d(TAG, "call url:" + url);
            Log.d(TAG, "call postStr:" + postStr);
        }
        // Recorded before the availability check, so the URL is reported even when the request is
        // not sent.
        AtController.addApiUsed(url);
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            mInstance.addRequest(jsonRequest);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    /**
     * PUT sends params form-encoded through getJsonRequest when the map is non-empty, just as POST
     * does.
     */
    public static void put(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int retry) {
        action(Request.Method.PUT, url, params, listener, errorListener, tag, retry);
    }

    public static void put(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        action(Request.Method.PUT, url, params, listener, errorListener, tag);
    }

    public static void put(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener) {
        action(Request.Method.PUT, url, params, listener, errorListener);
    }

    public static void put(String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        action(Request.Method.PUT, url, listener, errorListener, tag);
    }

    /**
     * The string body is sent as-is, with the default JSON content type.
     */
    public static void putString(String url, String postStr, Listener<JSONObject> listener, ErrorListener errorListener) {
        actionSting(Request.Method.PUT, url, postStr, listener, errorListener);
    }

    public static void putString(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        actionSting(Request.Method.PUT, url, getParamsJsonString(params), listener, errorListener, tag);
    }

    public static void putString(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int retry) {
        actionSting(Request.Method.PUT, url, getParamsJsonString(params), listener, errorListener, tag, retry);
    }

    public static void putString(String url, String postStr, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        actionSting(Request.Method.PUT, url, postStr, listener, errorListener, tag);
    }

    /**
     * The literal 2 is Volley's Request.Method.PUT value.
     */
    public static void putMultipart(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        actionMultipart(2, url, params, listener, errorListener, tag);
    }

    public static void putMultipart(String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        actionMultipart(2, url, listener, errorListener, tag);
    }

    /**
     * For DELETE, getJsonRequest sends no body and keeps the default content type, so these params
     * appear only in the debug log.
     */
    public static void delete(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int retry) {
        action(Request.Method.DELETE, url, params, listener, errorListener, tag, retry);
    }

    public static void delete(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        action(Request.Method.DELETE, url, params, listener, errorListener, tag);
    }

    public static void delete(String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        action(Request.Method.DELETE, url, listener, errorListener, tag);
    }

    public static void delete(String url, Map<String, String> params, Listener<JSONObject> listener, ErrorListener errorListener) {
        action(Request.Method.DELETE, url, params, listener, errorListener);
    }

    /**
     * getJsonStringRequest sends a body only for PUT or POST, so postStr is not sent for DELETE.
     */
    public static void deleteString(String url, String postStr, Listener<JSONObject> listener, ErrorListener errorListener) {
        actionSting(Request.Method.DELETE, url, postStr, listener, errorListener);
    }

    public static void deleteString(String url, String postStr, Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
        actionSting(Request.Method.DELETE, url, postStr, listener, errorListener, tag);
    }

    /**
     * GET with a caller-chosen timeout in milliseconds and a maximum retry count.
     */
    public static void get(String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int retry, int timeOut) {
        action(Request.Method.GET, url, listener, errorListener, tag, retry, timeOut);
    }

    /**
     * The policy is set directly on the request, which is then enqueued by tag. Volley's
     * DefaultRetryPolicy grows the timeout by timeout times the multiplier on each retry. With
     * timeOut 5000, retry 2 and multiplier 1.0, that allows up to three attempts of 5000, 10000
     * and 20000 ms.
     */
    public static void action(int method, String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int retry, int timeOut) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            JsonObjectRequest request = getJsonRequest(method, url, listener, errorListener);
            request.setRetryPolicy(new DefaultRetryPolicy(timeOut, retry, 1.0f));
            mInstance.addRequestByTag(request, tag);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }

    /**
     * POSTs, as method 1, to ApiConfig.host + "/checkUpdate" with the JSON body {"v_name": v_name}
     * and the signed headers from getJsonStringRequest. A null v_name is dropped by
     * JSONObject.put, which leaves the body "{}". The two DEV logs are written in every build, not
     * only in non-release ones.
     */
    public static void getUpdateInfo(String v_name, Listener<JSONObject> listener, ErrorListener errorListener) {
        if (AtController.isAgreedPrompt() && NetworkUtils.isNetworkAvailable(AtController.appContext)) {
            String url = finalUrl(Uri.parse("/checkUpdate").buildUpon());
            Log.d("DEV>>", "URL>>" + url);
            Map<String, String> param = new HashMap();
            param.put("v_name", v_name);
            JsonObjectRequest request = getJsonStringRequest(1, url, getParamsJsonString(param), listener, errorListener);
            Log.d("DEV>>", "request>>" + request);
            mInstance.addRequest(request);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NetworkError());
        }
    }
}
