/*
 * Holds the status parsed from a JSON response body, together with two static parsers that fill
 * it: parseResult reads code and msg, parseErrorCode reads errorCode and errorString, and each
 * returns its verdict as a boolean.
 */
package com.taldalia.avatar.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult {
    public static final int CODE_FAIL = -10001;
    public static final int CODE_PARSE_ERROR = -10002;
    public static final int CODE_SUCCESS = 0;
    public int code;
    /**
     * errorCode and resultCode start at CODE_FAIL, so hasServerError and isSuccess are false until
     * they are assigned; neither parser sets resultCode. code starts at 0.
     */
    public int errorCode = CODE_FAIL;
    public String message;
    public int resultCode = CODE_FAIL;

    public boolean hasServerError() {
        return this.errorCode == 1;
    }

    public boolean isSuccess() {
        return this.resultCode == 0;
    }

    /**
     * A missing or non-integer code becomes CODE_PARSE_ERROR and returns false. For
     * {"code":3,"msg":"x"} the result gets code 3 and message x, and the call returns false. On
     * code 0 message is reset to null.
     */
    public static boolean parseResult(ApiResult apiResult, JSONObject data) {
        int code;
        String msg = null;
        try {
            code = data.getInt("code");
            if (code == 0) {
                // the token is only checked, not read
                data.isNull("token");
            } else if (!data.isNull("msg")) {
                String rmsg = data.getString("msg");
                msg = rmsg;
            }
        } catch (Exception e) {
            code = CODE_PARSE_ERROR;
        }
        apiResult.code = code;
        apiResult.message = msg;
        return code == 0;
    }

    /**
     * Returns true only when errorCode is 1. A missing or non-integer errorCode returns false and
     * leaves both fields as they were.
     */
    public static boolean parseErrorCode(ApiResult apiResult, JSONObject data) {
        try {
            apiResult.errorCode = data.getInt("errorCode");
            if (!data.isNull("errorString")) {
                apiResult.message = data.getString("errorString");
            }
            return apiResult.hasServerError();
        } catch (JSONException e) {
            return false;
        }
    }
}
