/*
 * Holds a title string and a bitmap for one application change, both public fields set directly.
 */
package com.taldalia.avatar.cardpool.model;

import android.graphics.Bitmap;

/**
 * 应用变更信息
 */
public class AppChangeInfo {
	public String mChangeTitle;
	public Bitmap mChangeBmp;
}
