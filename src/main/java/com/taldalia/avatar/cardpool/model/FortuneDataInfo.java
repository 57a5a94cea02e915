/*
 * Read-only holder of zodiac fortune values, all stored as strings with no setters.
 */
package com.taldalia.avatar.cardpool.model;

/**
 * 星座数据信息
 *
 */
public class FortuneDataInfo {
	private String luckyFriend;
    private String score;
	private String luckyNum;
	private String luckyColor;
	private String date;
	private String scoreName;
	
	public String getScoreName(){
		return scoreName;
	}
	
    /**
     * Parses the text on every call, so "85.5" gives 85.5f, non-numeric text throws
     * NumberFormatException and a null score throws NullPointerException.
     */
    public float getScore() {
        return Float.parseFloat(score);
    }
    public String getLuckyNum() {
		return luckyNum;
	}
	public String getLuckyColor() {
		return luckyColor;
	}
	public String getDate() {
		return date;
	}
	public String getLuckyFriend() {
		return luckyFriend;
	}
}
