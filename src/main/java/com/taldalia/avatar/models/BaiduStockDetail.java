/*
 * Quote for one stock. Only name, closing price, change ratio and url have getters, so the other
 * fields are reached only from this package or by reflection.
 */
package com.taldalia.avatar.models;

public class BaiduStockDetail {

    String stockName;

    String stockCode;

    double capitalization;

    double close;

    double netChange;

    double netChangeRatio;

    int smartStockPick;

    String exchange;

    int delayFlag;

    int asset;

    int stockStatus;

    String url;

    public String getStockName() {
        return stockName;
    }

    public double getClose() {
        return close;
    }

    public double getNetChangeRatio() {
        return netChangeRatio;
    }

    public String getUrl() {
    	return url;
    }
}
