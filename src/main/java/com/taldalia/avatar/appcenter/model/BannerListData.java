/*
 * Wraps a list of BannerData as one BaseModel item.
 */
package com.taldalia.avatar.appcenter.model;

import base.common.download.d.BaseModel;

import java.util.ArrayList;

public class BannerListData extends BaseModel{
    public ArrayList<BannerData> mBannerDataList;

}
