package com.taldalia.avatar.cardpool.model;

/**
 * A news item's details, the JSON of AtItem.data: update time, source, its pictures (full and
 * compressed), the detail page, poster and title.
 */
public class NewsDataInfo {

	private String updateTime;
	private String from;
	private String[] imagList;
	private String[] compressedImagList;
	private String detailUrl;
	private String poster;
	private String title;

	public String getUpdateTime() {
		return updateTime;
	}

	public String getFrom() {
		return from;
	}

	public String[] getImagList() {
		return imagList;
	}

	public String[] getCompressedImagList() {
		return compressedImagList;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
