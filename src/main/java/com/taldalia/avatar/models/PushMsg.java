/*
 * Serializable message of one of the MSG_TYPE kinds; for MSG_TYPE_NOTIFICATION it can wrap a
 * system StatusBarNotification. getKey returns an identity string, taken from the notification
 * when one is wrapped and otherwise from the title and content hashes. sendSbnIntent acts out a
 * tap on the wrapped notification.
 */
package com.taldalia.avatar.models;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.taldalia.avatar.service.SysNotificationService;

import java.io.Serializable;

public class PushMsg implements Serializable {

	private static final long serialVersionUID = -1L;
	public static final int MSG_TYPE_WEB = 0;// 网页
	public static final int MSG_TYPE_BUSI = 1;// 业务
	public static final int MSG_TYPE_NOTIFICATION = 2;// 通知栏消息

	public static final int MSG_TYPE_WEATHER = 3;// 天气

	public static final int MSG_TYPE_USERGUIDE = 4;// 用户引导
	public static final int MSG_TYPE_SMARTCARD = 5;// Smartcard
	public static final int MSG_TYPE_PUSH = 6;// 推送

	private int _id;
	private String title;// 标题
	private String time;// 时间
	private String expire;
	private String content;// 内容
	private String icon;
	private int type;

	private StatusBarNotification sbn;

	public String getKey() {
		String key = "";
		if (type == MSG_TYPE_NOTIFICATION && sbn != null) {
			key = sbnKey(sbn);
		} else {
			// A null title or content throws here and is swallowed, which leaves the key empty.
			try {
				// Example: a title hash of -5 and a content hash of 12 give "512", the same key as
				// 51 and 2. Integer.MIN_VALUE stays negative under Math.abs.
				key = String.format("%d%d", Math.abs(title.hashCode()),
						Math.abs(content.hashCode()));
			} catch (Exception e) {
			}
		}

		return key;
	}

	private String sbnKey(StatusBarNotification sbn) {
		// StatusBarNotification.getKey exists only from API 20, so older releases build
		// package|id|tag, for example "com.x|7|null" when the tag is null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			return sbn.getPackageName() + "|" + sbn.getId() + "|"
					+ sbn.getTag();
		}
		return sbn.getKey();
	}

	public void sendSbnIntent() {
		// Needs a wrapped sbn whose notification has a content intent; a canceled intent is
		// ignored.
		Notification notification = sbn.getNotification();
		PendingIntent contentIntent = notification.contentIntent;

		try {
			contentIntent.send();
		} catch (PendingIntent.CanceledException ex) {
		}

		// Dismisses only auto-cancel notifications, as the system does after a tap.
		if ((notification.flags & Notification.FLAG_AUTO_CANCEL) == Notification.FLAG_AUTO_CANCEL) {
			SysNotificationService.dismissNotification(sbn);
		}
	}

	private boolean smsIsImportant;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean getSmsImportance() {
		return smsIsImportant;
	}

	public void setSmsImportance(boolean important) {
		this.smsIsImportant = important;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public StatusBarNotification getSbn() {
		return sbn;
	}

	public void setSbn(StatusBarNotification sbn) {
		this.sbn = sbn;
	}
}
