/*
 * Holds one cloud app item as a BaseModel: its id, target, label and icon.
 */
package com.taldalia.avatar.appcenter.model;

import base.common.download.d.BaseModel;

public class CloudAppData extends BaseModel{
    public int mID;
    public String mTarget;
    public String mLabel;
    public String mIcon;
}
