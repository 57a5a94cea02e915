/*
 * Read-only model of one news item whose package-private fields have no setters, so only code in
 * this package or reflection fills them. toZLInfo maps the item into a generic AtItem.
 */
package com.taldalia.avatar.models;

public class AtNews {

	String id;
	
	String title;

	    NewsCategoryM category;
	    String thumb;
	    String thumbRecommend;
	    String thumbBig;
	    String url;
	    String postTime;
	    String description;
	    String source;
	    long timestamp;
	
			
	/**
	 * 获取内容描述。
	 */
	public String getDescription() {
		return description;
	}
		
	/**
	 * 获取频道分类
	 */
	public NewsCategoryM getCategoryM() {
		return category;
	}
	
	/**
	 * 获取内容 ID。
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * 获取内容对应的大尺寸图片（如有），返回可能为空。
	 */
	public String getThumbBig() {
		return thumbBig;
	}
	
	/**
	 * 获取内容对应的一张缩略图（如有），返回可能为空。
	 */
	public String getThumb() {
		return thumb;
	}
	
	/**
	 * 获取推荐内容对应的一张缩略图（如有），返回可能为空。
	 */
	public String getThumbRecommend() {
		return thumbRecommend;
	}
	
	/**
	 * 获取内容的原始链接地址。
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * 获取内容的标题。
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * 获取当前Item的PostTime
	 */
	public String getPostTime() {
		return postTime;
	}
	
	/**
	 * 获取当前Item的TimeStamp。
	 */
	public long getTimeStamp() {
		return timestamp;
	}
	
	/**
	 * Copies only id, thumb, title, description and url, with thumb going to the poster and url to
	 * the source. Type and both category fields are fixed literals, so the item's own category is
	 * not used.
	 */
	public AtInfo toZLInfo(){
		AtItem item=new AtItem();
		
		item.setId(id);
		item.setPoster(getThumb());
		item.setTitle(getTitle());
		item.setDesc(getDescription());
		item.setType("news");
		item.setCategoryId("AI7");
		item.setCategory("新闻");
		item.setSource(getUrl());
		return item;
	}
}
