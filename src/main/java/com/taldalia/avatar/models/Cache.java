/*
 * Public record pairing a key and content with two ids and a long time.
 */
package com.taldalia.avatar.models;

public class Cache {
	public String id, key, content, contentId;
	public long time;
}
