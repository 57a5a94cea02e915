/*
 * Group of stock quotes with a link for more; setList refills the quote list in place.
 */
package com.taldalia.avatar.models;

import java.util.ArrayList;

public class BaiduStockData {

	String unid;

	String group_id;

	String group_name;

	ArrayList<BaiduStockDetail> stock;

	String h5Url;

	public ArrayList<BaiduStockDetail> getList() {
		if(stock!=null){
			return stock;
		}
		return null;
	}

	public String getMoreUrl() {
			return h5Url;
	}

	/**
	 * Copies allList's elements, so later changes to allList are not seen; a null allList throws
	 * from addAll.
	 */
	public void setList(ArrayList<BaiduStockDetail> allList) {
		if(stock==null){
			stock=new ArrayList<BaiduStockDetail>();
		}
		if(stock!=null) {
			stock.clear();
			stock.addAll(allList);
		}
	}
}
