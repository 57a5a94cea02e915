/*
 * Mutable holder that bundles an album, stock data, a current module name and a layout int, so one
 * object can carry mixed content. Nothing is validated, so an unset reference reads back as null
 * and an unset layout as 0.
 */
package com.taldalia.avatar.cardpool.model;

import com.taldalia.avatar.models.Album;
import com.taldalia.avatar.models.BaiduStockData;

public class CompositeContent {
	private Album mAlbum;
	private BaiduStockData mStock;
	private String mCurModule;
	private int mLayout;
	
	public void setZlAlbum(Album album){
		mAlbum = album;
	}
	
	public Album getZlALbum(){
		return mAlbum;
	}
	
	public void setStock(BaiduStockData stock){
		mStock = stock;
	}
	
	public BaiduStockData getStock(){
		return mStock;
	}
	
	public void setCurModule(String cm){
		mCurModule = cm;
	}
	
	public String getCurModule(){
		return mCurModule;
	}
	
	public void setLayout(int layout){
		mLayout = layout;
	}
	
	public int getLayout(){
		return mLayout;
	}
}
