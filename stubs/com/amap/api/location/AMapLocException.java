// Stand-in for the AMap (Gaode) Android location SDK 1.x, which no registry serves: see LocationManagerProxy.
package com.amap.api.location;

/** The outcome of a fix: code 0 is success. */
public class AMapLocException {
    private final int errorCode;
    private final String errorMessage;

    public AMapLocException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
