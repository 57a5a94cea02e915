package com.taldalia.avatarlauncher.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * WeChat finds this activity by its exact package and class name; its behaviour all comes from
 * WXCallbackActivity.
 */
public class WXEntryActivity extends WXCallbackActivity {
}
