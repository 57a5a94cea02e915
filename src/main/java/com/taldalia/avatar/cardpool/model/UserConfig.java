/*
 * Holds two int flags, card style and compress mode, where the value 1 means semi-transparent
 * cards or compression on. copy and isEqual always handle both fields together.
 */
package com.taldalia.avatar.cardpool.model;

/**
 *  用户配置
 *
 */
public class UserConfig {

	private int cardStyle;
	private int compressMode;
	
	public int getcardStyle() {
		return cardStyle;
	}

	public void setcardStyle(int cardStyle) {
		this.cardStyle = cardStyle;
	}

	public boolean isSemiTransparentMode() {
		return cardStyle == 1;
	}

	public void togglecardStyle() {
		// 1 becomes 0, and any other value, such as 2, becomes 1.
		this.cardStyle = this.cardStyle == 1 ? 0 : 1;
	}

	public int getCompressMode() {
		return this.compressMode;
	}

	public void setCompressMode(int mode) {
		this.compressMode = mode;
	}

	public boolean isCompressMode() {
		return this.compressMode == 1;
	}

	public void copy(UserConfig other) {
		this.cardStyle  = other.cardStyle;
		this.compressMode = other.compressMode;
	}
	
	public boolean isEqual(UserConfig other) {
		return this.cardStyle  == other.cardStyle
				&& this.compressMode == other.compressMode;
	}
}
