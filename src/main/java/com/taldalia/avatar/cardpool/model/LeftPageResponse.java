/*
 * Holds a left-page album list along with a timestamp and a return parameter. The fields are
 * package-private, and getList returns null until setList is called.
 */
package com.taldalia.avatar.cardpool.model;

import com.taldalia.avatar.models.Album;

import java.util.ArrayList;

public class LeftPageResponse {
	
	String timestamp;
	String returnParam;
	ArrayList<Album> list;

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setReturnParam(String returnParam) {
		this.returnParam = returnParam;
	}

	public String getReturnParam() {
		return returnParam;
	}

	public void setList(ArrayList<Album> list) {
		this.list = list;
	}

	public ArrayList<Album> getList() {
		return list;
	}

}
