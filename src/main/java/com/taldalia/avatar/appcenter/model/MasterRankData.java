/*
 * One entry of a user ranking list; what mUserNumber means depends on which ranking the entry came
 * from.
 */
package com.taldalia.avatar.appcenter.model;

import base.common.download.d.BaseModel;

import java.io.Serializable;

public class MasterRankData extends BaseModel implements Serializable {
	public String mUserName;	//用户名称
	public String mUserIconUrl;	//用户头像地址
	public int mUserRanking;	//用户排名顺序
	public int mUserNumber;		//玩游戏排名时候是段位数字，魔法排名时候是总魔法量
}
