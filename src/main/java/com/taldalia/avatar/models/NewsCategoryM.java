/*
 * News channel model; the channel name accessors use the name field, while category and parentId
 * have only getters.
 */
package com.taldalia.avatar.models;

public class NewsCategoryM {

	String parentId;
	
	int outputNo;
	
	String createDateTime;
	
	String name;
	
	String category;

	public String getChannelName() {
		return name;
	}
	
	public String getCategory(){
		return category;
	}
	
	public void setChannelName(String channelName) {
		this.name = channelName;
	}
	
	public String getParentId() {
		return parentId;
	}
}
