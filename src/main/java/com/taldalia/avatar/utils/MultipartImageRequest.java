/*
 * Sends one Bitmap as a Volley multipart/form-data POST and gives the reply to the listener as a
 * JSONObject. The body is built right away in the constructor and rebuilt by each setter. It holds
 * an opening boundary, one text part for each params entry, a file part header, the JPEG bytes
 * from compressBitmap, and then the closing boundary. getBodyContentType and getHeaders describe
 * that same buffer. parseNetworkResponse decodes the reply as a String, and deliverResponse parses
 * that String into JSON.
 */
package com.taldalia.avatar.utils;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartImageRequest extends Request {

    private final Response.Listener<JSONObject> responseListener;
    private final Bitmap bitmap;
    /**
     * A random UUID after the dashes makes the boundary unlikely to appear inside the image bytes.
     * The same value must appear in the body and in getBodyContentType.
     */
    private final String boundary;
    private final String endBoundary;
    private final String lineEnd = "\r\n";
    private ByteArrayOutputStream bodyBuffer;
    private String fieldName;
    private String fileName;
    private String contentType;
    private Map<String, String> params = new HashMap<>();


    public MultipartImageRequest(String url, Response.Listener<JSONObject> responseListener,
                                 Response.ErrorListener errorListener, Bitmap bitmap) {
        this(url, responseListener, errorListener, bitmap, "headImg", "headImg.jpg", "image/jpeg");
    }

    public MultipartImageRequest(String url, Response.Listener<JSONObject> responseListener,
                                 Response.ErrorListener errorListener, Bitmap bitmap, String fieldName, String fileName, String contentType) {
        super(Method.POST, url, errorListener);
        this.responseListener = responseListener;
        this.bitmap = bitmap;
        boundary = "-----------------" + UUID.randomUUID();
        // The closing delimiter starts with CRLF because the image bytes are written with no line
        // break after them. The trailing "--" marks the end of the multipart body.
        endBoundary = lineEnd + "--" + boundary + "--" + lineEnd;
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.contentType = contentType;
        // buildBody must run after the fields above are set, because it reads fieldName, fileName,
        // contentType and boundary. params is still empty here, so the first body holds only the
        // file part.
        buildBody();
    }

    private void buildBody() {
        bodyBuffer = new ByteArrayOutputStream();
        try {
            String header = buildHeader();
            bodyBuffer.write(header.getBytes());
            bodyBuffer.write(base.utils.AppUtils.compressBitmap(bitmap, Bitmap.CompressFormat.JPEG));
            // An IOException is swallowed, and bodyBuffer keeps whatever was written before it.
            bodyBuffer.write(endBoundary.getBytes());
        } catch (IOException e) {
        }
    }

    /**
     * Each params entry becomes a text part followed by a new boundary line, so the file part
     * always starts right after a boundary. Example: boundary B and params {a=1} give "--B", the
     * Content-Disposition line for a, a blank line, "1", "--B", and then the file part header
     * ending in a blank line. Entry order follows HashMap iteration.
     */
    String buildHeader() {
        StringBuffer sb = new StringBuffer();

        // Appends data field
        sb.append("--").append(boundary).append(lineEnd);
        for (String key : params.keySet()) {
            String value = params.get(key);
            sb.append("Content-Disposition: form-data; name=\"").append(key)
                    .append("\"").append(lineEnd).append(lineEnd)
                    .append(value).append(lineEnd)
                    .append("--").append(boundary).append(lineEnd);
        }

        // Appends the file part header
        sb.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"")
                .append(lineEnd).append("Content-Type: ").append(contentType)
                .append(lineEnd).append(lineEnd);
        return sb.toString();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // Returns a fresh array copy of the buffer. Closing a ByteArrayOutputStream has no
            // effect, so later calls and getHeaders still see the same bytes.
            return bodyBuffer == null ? null : bodyBuffer.toByteArray();
        } finally {
            try {
                bodyBuffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Content-Length is added to the map AtApiUtils.getHeaders returns and equals the byte
        // size of the current body.
        Map<String, String> headers = AtApiUtils.getHeaders();
        if (bodyBuffer != null) {
            headers.put("Content-Length", bodyBuffer.toByteArray().length + "");
        }
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the response headers. If that charset is
            // unsupported, it falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        // Volley passes the String produced by parseNetworkResponse here, so the cast holds.
        String responseStr = (String) response;
        deliverJson(responseStr);
    }

    /**
     * With no listener the reply is dropped. Text that is not a JSON object goes to deliverError
     * as a ParseError instead.
     */
    protected void deliverJson(String responseStr) {
        if (responseListener != null) {
            try {
                responseListener.onResponse(new JSONObject(responseStr));
            } catch (JSONException e) {
                e.printStackTrace();
                deliverError(new ParseError(e));
            }
        }
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
        buildBody();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        buildBody();
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
        buildBody();
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Replaces the map and rebuilds the body. Later edits to the same map show in getParams but
     * reach the body only when a setter rebuilds it.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
        buildBody();
    }
}
