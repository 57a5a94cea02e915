/*
 * Pairs an AppData with a picture URL as one BaseModel item.
 */
package com.taldalia.avatar.appcenter.model;

import base.common.download.d.BaseModel;

public class AppHotData extends BaseModel{
    public AppData mAppData;
    public String mPicUrl;
}
