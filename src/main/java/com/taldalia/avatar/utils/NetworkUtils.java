/*
 * Static helpers that build Volley JSON requests and queue them through the shared RequestManager
 * under a tag and a priority. Public entry points funnel into four senders: sendRaw for a string
 * body, sendWithParams for a form-encoded map, sendArrayRequest for a JSON array GET, and
 * sendRequest for caller-supplied headers. Each sender checks three things: the prompt has been
 * agreed, the network is available, and a RequestManager exists. If any check fails, it calls the
 * error listener at once with a NetworkError. Object requests built by sendRaw and sendWithParams
 * attach the signed header set from buildCommonHeaders. The tag passed in is what cancelRequests
 * later uses to drop queued work.
 */
package com.taldalia.avatar.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtController;
import com.taldalia.avatar.models.LogL;

import base.utils.DateUtils;
import base.utils.network.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {

	public static final String TAG = "NetworkUtils";

	/**
	 * Declared as the body type only for a PUT or POST built by buildParamsRequest whose param map
	 * is non-empty.
	 */
	public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=" + "UTF-8";

	/**
	 * Asks the shared RequestManager to cancel requests that were queued with this tag.
	 */
	public static void cancelRequests(Object tag){
		RequestManager.getInstance().cancelRequests(tag);
	}

	public static void postParams(Context ctx, String url,
			Map<String, String> params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Object tag) {
		// Priority travels as the ordinal of a Volley priority, here NORMAL.
		postParamsWithPriority(ctx, url, params, listener, errorListener, tag, Request.Priority.NORMAL.ordinal());
	}

	public static void postParamsWithPriority(Context ctx, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag, int priority) {
		// Params go out as JSON text, not form-encoded. A null or empty map gives a null string,
		// so the POST is then sent with no body.
		String postStr = mapToJsonString(params);
		sendRaw(ctx, Request.Method.POST, url, postStr, listener, errorListener, tag, priority);
	}

	public static void getRequest(Context ctx, String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Object tag) {
		// The empty body string has no effect, because buildBodyRequest attaches a body only to
		// PUT and POST.
		sendRaw(ctx, Request.Method.GET, url, "", listener, errorListener, tag, Request.Priority.NORMAL.ordinal());
	}

	public static void postRaw(Context ctx, String url, String postStr,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Object tag, int priority) {
		sendRaw(ctx, Request.Method.POST, url, postStr, listener, errorListener, tag, priority);
	}

	public static void getWithPriority(Context ctx, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag, int priority){
		// With null params, buildParamsRequest produces no body and keeps the superclass content
		// type.
		sendWithParams(ctx, Request.Method.GET, url, (Map<String, String>)null, listener, errorListener, tag, priority);
	}

	public static void getArray(Context ctx, String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Object tag, int priority){
		// The array request is built without a header override, so it carries none of the common
		// signed headers.
		sendArrayRequest(ctx, url, listener, errorListener, tag, priority);
	}

	private static void sendWithParams(Context ctx, int method, String url, Map<String, String> params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
			Object tag, int priority) {
		// The checks run left to right and stop at the first failure, so network state is not
		// queried until the prompt has been agreed. When the error listener is null, a refused
		// request is dropped without any callback.
		if (AtController.isAgreedPrompt() && base.utils.NetworkUtils.isNetworkAvailable(ctx) && RequestManager.getInstance() != null) {
			JsonObjectRequest request = buildParamsRequest(ctx, method, url, params, listener, errorListener);
			RequestManager.getInstance().addRequestWithRetry(request, tag, priority);
		} else if (errorListener != null) {
			errorListener.onErrorResponse(new NetworkError());
		}
	}

	public static void putRequest(Context context, String url, Listener<JSONObject> listener, ErrorListener errorListener, Object tag, int priority){
		sendWithParams(context, Request.Method.PUT, url, (Map<String, String>)null, listener, errorListener, tag, priority);
	}

	public static void putParams(Context ctx, String url,
			Map<String, String> params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Object tag, int priority) {
		// These params are form-encoded, e.g. {name="a b"} is sent as "name=a+b&";
		// putParamsEncoded is the counterpart that sends JSON text.
		sendWithParams(ctx, Request.Method.PUT, url, params, listener, errorListener, tag, priority);
	}

	public static void putParamsEncoded(Context ctx, String url,
			Map<String, String> params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Object tag, int priority) {
		// Params are serialized as JSON text and sent through sendRaw, so the body type stays the
		// superclass JSON type.
		String postStr = mapToJsonString(params);
		sendRaw(ctx, Request.Method.PUT, url, postStr, listener, errorListener, tag, priority);
	}

	public static void deleteParams(Context ctx, String url,
			Map<String, String> params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Object tag, int priority) {
		// No body is produced for DELETE, because buildParamsRequest encodes only PUT and POST, so
		// these params are only logged.
		sendWithParams(ctx, Request.Method.DELETE, url, params, listener, errorListener, tag, priority);
	}

	public static void postRaw(Context ctx, String url, String postStr, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag){
		sendRaw(ctx, Request.Method.POST, url, postStr, listener, errorListener, tag, Request.Priority.NORMAL.ordinal());
	}

	private static void sendRaw(Context ctx, int method, String url,
			String postStr, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Object tag, int priority) {
		if (AtController.isAgreedPrompt() && base.utils.NetworkUtils.isNetworkAvailable(ctx) && RequestManager.getInstance() != null) {
			JsonObjectRequest request = buildBodyRequest(ctx, method, url, postStr, listener, errorListener);
			RequestManager.getInstance().addRequestWithRetry(request, tag, priority);
		} else if (errorListener != null) {
			errorListener.onErrorResponse(new NetworkError());
		}
	}

	private static void sendArrayRequest(Context ctx, String url, final Listener<JSONArray> listener, ErrorListener errorListener, Object tag, int priority) {
		if (AtController.isAgreedPrompt() && base.utils.NetworkUtils.isNetworkAvailable(ctx) && RequestManager.getInstance() != null) {
			JsonArrayRequest request = buildArrayRequest(url, listener, errorListener);
			RequestManager.getInstance().addRequestWithRetry(request, tag, priority);
		} else if (errorListener != null) {
			errorListener.onErrorResponse(new NetworkError());
		}
	}

	private static JsonObjectRequest buildBodyRequest(final Context ctx, final int method, String url, final String postStr, final Listener<JSONObject> listener, final ErrorListener errorListener){
		// The empty JSON object passed for non-GET methods is never sent, because getBody is
		// overridden below.
		JsonObjectRequest request = new JsonObjectRequest(method, url, method!= Request.Method.GET ? new JSONObject(Collections.emptyMap()) : null, listener, errorListener){
			@Override
			public byte[] getBody() {
				// Only PUT and POST carry postStr, encoded with the platform default charset; any
				// other method sends no body even when postStr is set.
				return postStr != null && (method == Request.Method.PUT || method == Method.POST) ? postStr.getBytes() : null;
			}
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				// The header set is rebuilt on each call, so the timestamp and signature reflect
				// when Volley reads the headers, not when the request was built.
				return buildCommonHeaders();
			}
		};
		LogL.d("call url:" + url);
		LogL.d("call method:" + method);
		LogL.d("call postStr:" + postStr);
		return request;
	}
	private static JsonObjectRequest buildParamsRequest(final Context ctx, final int method, String url, final Map<String, String> params, final Listener<JSONObject> listener, final ErrorListener errorListener) {
		JsonObjectRequest request = new JsonObjectRequest(method, url, method != Request.Method.GET ? new JSONObject(Collections.emptyMap()) : null, listener, errorListener){
			@Override
			public String getBodyContentType() {
				String result;
				// The form type is chosen under the same conditions that make getBody return
				// bytes. These two tests must stay in step, or the declared type will not match
				// the body.
				if ((method == Request.Method.PUT || method == Method.POST) && params != null && params.size() > 0) {
					LogL.d("DataServer getBodyContentType>>");
					result = FORM_CONTENT_TYPE;
				} else{
					result =  super.getBodyContentType();
				}
				return result;
			}
			/** Sends the params form-encoded for PUT and POST. **/
			@Override
			public byte[] getBody() {
				byte[] result = null;
				if(params != null && params.size() > 0 && (method == Request.Method.PUT || method == Method.POST)){
					// Volley's default params encoding is UTF-8 unless getParamsEncoding is
					// overridden.
					result =  encodeParameters(params, getParamsEncoding());
				}
				return result;
			}
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				return buildCommonHeaders();
			}
		};
		LogL.d(TAG, "call url:" + url);
		LogL.d(TAG, "call method:" + method);
		logParams(params);
		return request;
	}

	/**
	 * Joins each entry as key=value with both sides URL-encoded and a '&' after every pair,
	 * including the last. For example, {q="a b", n="1"} gives "q=a+b&n=1&", in the map's iteration
	 * order. A null key or value makes URLEncoder throw, and an unsupported encoding is rethrown
	 * unchecked.
	 */
	private static byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
		StringBuilder encodedParams = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
				encodedParams.append('=');
				encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
				encodedParams.append('&');
			}
			LogL.d("DataServer encodeParameters>>" + encodedParams);
			return encodedParams.toString().getBytes(paramsEncoding);
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
		}
	}

	/**
	 * Builds the signed header set from three values: a JSON H-Common-Param of app, user, location
	 * and device fields, a timestamp, and a fixed key. H-Sign is then computed over those three
	 * values.
	 */
	public static Map<String, String> buildCommonHeaders() {
		Map<String, String> headers = new HashMap<String, String>();

		JSONObject common = new JSONObject();
		// Any exception while filling the JSON is swallowed and leaves H-Common-Param out of the
		// map. The signature is still computed, with the text "null" in place of the missing
		// value.
		try {
			common.put("theme", "avatarLauncher");
			common.put("token", AppGlobals.getCachedUserId());
			common.put("device", ApiConfig.defaultHost);
			common.put("imei", AppGlobals.getDeviceId2());
			common.put("uid", AppGlobals.getUserId());
			common.put("city", AppGlobals.getEncodedCity());
			common.put("province", AppGlobals.getEncodedProvince());
			common.put("lat", AppGlobals.getLatitude());
			common.put("lng", AppGlobals.getLongitude());
			common.put("apiversion", ApiConfig.maxRetry);
			common.put("model", android.os.Build.MODEL);
			common.put("c_version", AppGlobals.getAppVersionName());
			common.put("from", "client_" + AppGlobals.getAppVersionName());
			common.put("channel", AppGlobals.clientChannel);
			headers.put("H-Common-Param", common.toString());//common系列参数
		} catch (Exception e) {
		}

		// The stamp has 17 digits, running from a four-digit year down to milliseconds.
		headers.put("H-Timestamp", DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMddHHmmssSSS"));//时间戳类型参数
		// The key must be stored before the signature below reads it. The signed string is the
		// common JSON, then "common", then the timestamp, joined with no separators.
		headers.put("H-Key", "common");
		// sign over common params, key and timestamp
		headers.put("H-Sign", SignUtils.encryptString(headers.get("H-Common-Param") + headers.get("H-Key") + headers.get("H-Timestamp")));

		return headers;
	}
	/**
	 * Copies each entry as a JSON property; JSONObject.put drops entries whose value is null. A
	 * null or empty map returns null rather than "{}", and a JSONException also ends in null.
	 */
	public static String mapToJsonString(Map<String, String> params) {
		JSONObject json = new JSONObject();
		if(params != null && !params.isEmpty()){
			try {
				for (String key : params.keySet()) {
					json.put(key, params.get(key));
				}
				return json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	private static JsonArrayRequest buildArrayRequest(String url, final Listener<JSONArray> listener, ErrorListener errorListener){
		// Uses the GET-only JsonArrayRequest constructor and leaves the default headers in place.
		JsonArrayRequest request = new JsonArrayRequest(url, listener, errorListener);
		return request;
	}
	private static void logParams(Map<String, String> params) {
		if(params != null){
			for (String key : params.keySet()) {
				Log.d(TAG, "call key=" + key + " value=" + params.get(key));
			}
		}
	}
	/**
	 * Sends params as a JSON body carrying only the caller's headers, instead of the signed common
	 * set.
	 */
	public static void postWithHeaders(String url, Map<String, String> headers,
			Map<String, String> params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Object tag) {
		String postStr = mapToJsonString(params);
		sendRequest(Request.Method.POST, url, headers, postStr, listener, errorListener, tag);
	}

	/**
	 * Takes no Context, so the network check uses AtController.appContext, and it always queues at
	 * NORMAL priority.
	 */
	public static void sendRequest(int method, String url,
			Map<String, String> headers, String postStr,
			Listener<JSONObject> listener, ErrorListener errorListener, Object tag) {
		// Gated like the methods above.
		if (AtController.isAgreedPrompt() && base.utils.NetworkUtils.isNetworkAvailable(AtController.appContext) && RequestManager.getInstance() != null) {
			JsonObjectRequest request = buildHeaderRequest(method, url, headers, postStr, listener, errorListener);
			RequestManager.getInstance().addRequestWithRetry(request, tag, Request.Priority.NORMAL.ordinal());
		} else if (errorListener != null) {
			errorListener.onErrorResponse(new NetworkError());
		}
	}

	private static JsonObjectRequest buildHeaderRequest(final int method, String url, final Map<String, String> headers, final String postStr, final Listener<JSONObject> listener, final ErrorListener errorListener){
		JsonObjectRequest request = new JsonObjectRequest(method, url, method!= Request.Method.GET ? new JSONObject(Collections.emptyMap()) : null, listener, errorListener){
			@Override
			public byte[] getBody() {
				return postStr != null && (method == Request.Method.PUT || method == Method.POST) ? postStr.getBytes() : null;
			}
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				// The caller's map is returned as given, so nothing from buildCommonHeaders is
				// added.
				return headers;
			}
		};
		return request;
	}

	/**
	 * Looks up the versionName of this app's own package. Any failure is printed and yields null.
	 */
	public static String getAppVersionName(Context mContext) {
		String versionName = null;
		PackageManager pm;
		PackageInfo pi;
		try {
			pm = mContext.getPackageManager();
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
