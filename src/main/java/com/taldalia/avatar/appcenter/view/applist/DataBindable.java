/*
 * Common contract for list item views: bind a model, and turn refreshing on or off.
 */
package com.taldalia.avatar.appcenter.view.applist;

import base.common.download.d.BaseModel;

public interface DataBindable {
    
    // 设置适配器数据
    public void setData(BaseModel data);
    
    // 设置允许刷新,或者是否锁定刷新
    public void setEnable(boolean enabled);
}
