/*
 * Holds a download award's int type and its title, together with its list of award content
 * entries.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.ArrayList;

public class AppDownloadAward4AppDetail {
    public int awardType;//奖励的类型
    public String title;//标题
    public ArrayList<AppDownloadAwardContent4AppDetail> awards;
}
