package com.taldalia.avatar.cardpool.model;

/** One hot word of the hot-word list: its keyword. */
public class HotWordInfo {

	private String kwd;

	public String getKwd() {
		return kwd;
	}
}
