/*
 * A Volley request that sends an optional string body and delivers the server's reply as a parsed
 * JSON object. The body is held as text and turned into UTF-8 bytes only when Volley asks for it.
 * A Content-Type header is added only when a body exists. The response text is decoded with the
 * charset named in the response headers and parsed into a JSONObject. Success is handed to the
 * listener through a protected hook that subclasses can override.
 */
package com.taldalia.avatar.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBodyRequest extends Request<JSONObject> {
		/** Charset for request. */
		private static final String PROTOCOL_CHARSET = "utf-8";
	    /** Content type for request. */
	    private static final String MULTIPART_CONTENT_TYPE =
	            String.format("multipart/form-data; charset=%s", PROTOCOL_CHARSET);
		private final Listener<JSONObject> mListener;
	    private final String mRequestBody;
		@Override
		protected void deliverResponse(JSONObject response) {
			deliverJsonResponse(response);
		}
		/**
		 * Creates a request with no body, so getHeaders returns an empty map and getBody returns
		 * null.
		 */
		public JsonBodyRequest(int method, String url,
				Listener<JSONObject> listener, ErrorListener errorListener) {
			super(method, url, errorListener);
			mListener = listener;
			this.mRequestBody = null;
		}
		public JsonBodyRequest(int method, String url, JSONObject requestBody,
				Listener<JSONObject> listener, ErrorListener errorListener) {
			// A null JSON body stays null instead of being serialized; any other object is sent as
			// its toString text.
			this(method, url, requestBody == null ? null : requestBody.toString(), listener, errorListener);
		}
		public JsonBodyRequest(int method, String url, String requestBody,
				Listener<JSONObject> listener, ErrorListener errorListener) {
			super(method, url, errorListener);
			mListener = listener;
			this.mRequestBody =  requestBody;
		}

		/**
		 * Every successful response passes through here, so a subclass can change delivery without
		 * overriding deliverResponse.
		 */
		protected void deliverJsonResponse(JSONObject response) {
			mListener.onResponse(response);
		}
		@Override
		public String getBodyContentType() {
			return MULTIPART_CONTENT_TYPE;
	    }

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> headers = new HashMap<String, String>();
			// The content type header is set only when there is a body, so a body-less request
			// gets an empty header map from this method.
			if (mRequestBody != null) {
				headers.put("Content-Type",  getBodyContentType());
            }
			return headers;
		}
		@Override
		public byte[] getBody() {
			byte[] bytes = null;
			try {
				// A null body yields null bytes, which Volley sends as a request with no body.
				if(mRequestBody != null){
					bytes = mRequestBody.getBytes(PROTOCOL_CHARSET);
				}
			} catch (UnsupportedEncodingException uee) {
				VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, PROTOCOL_CHARSET);
			}
			return bytes;
		}
		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			Response<JSONObject> jSonObject;
			try {
				// The body is decoded with the charset from the response headers, and the cache
				// entry is derived from those same headers. An unknown charset or malformed JSON
				// becomes a ParseError on the error path instead of a thrown exception.
				String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
				jSonObject = Response.success(new JSONObject(jsonString),HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				jSonObject = Response.error(new ParseError(e));
			} catch (JSONException je) {
				jSonObject = Response.error(new ParseError(je));
			}
			return jSonObject;
		}
	}
