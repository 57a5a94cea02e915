package com.taldalia.avatarlauncher.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * WeChat finds this activity at the app id's .wxapi.WXEntryActivity (the manifest's alias); its
 * behaviour all comes from WXCallbackActivity.
 */
public class WXEntryActivity extends WXCallbackActivity {
}
