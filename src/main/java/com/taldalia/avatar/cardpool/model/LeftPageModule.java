package com.taldalia.avatar.cardpool.model;

/**
 * One module of the left page as the server lists it (/leftPage/module/user) and as the
 * subscription is kept (JSON in the cache or the prefs): its id, type (loc, zonghe, video, image,
 * joke, gif, live, news, listnews, comic, ...), title, icon, flags, and whether it is subscribed
 * (openStatus 1).
 */
public class LeftPageModule {

	private String id;
	private String type;
	private String title;
	private String iconUrl;
	private boolean isHidden;
	private boolean isCommon;
	private boolean isDefault;
	private int openStatus;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public boolean getisHidden() {
		return isHidden;
	}

	public boolean getisCommon() {
		return isCommon;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public int getopenStatus() {
		return openStatus;
	}

	public void setopenStatus(int openStatus) {
		this.openStatus = openStatus;
	}

	public boolean isOpen() {
		return openStatus == 1;
	}

	/** The same module: same id and type. */
	public boolean isEqual(LeftPageModule other) {
		return other != null && (id == null ? other.id == null : id.equals(other.id))
				&& (type == null ? other.type == null : type.equals(other.type));
	}
}
