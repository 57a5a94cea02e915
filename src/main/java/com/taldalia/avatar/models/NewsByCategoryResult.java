/*
 * Page of news items. total has no setter, so only reflection or code in this package changes it
 * from 0.
 */
package com.taldalia.avatar.models;

import java.util.List;

public class NewsByCategoryResult {

	private List<AtNews> list; 
	
	private int total;

	public List<AtNews> getList() {
		return list;
	}

	public void setList(List<AtNews> list) {
		this.list = list;
	}

	public int getTotal() {
		return total;
	}

	
}
