/*
 * Receives the payment result that WeChat returns and passes it on to the rest of the app.
 * WXAPIFactory builds an IWXAPI whose handleIntent reads an incoming intent and calls back onReq
 * or onResp on this activity. onResp turns the response into a local broadcast and closes the
 * screen.
 */
package com.taldalia.avatarlauncher.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.taldalia.avatar.models.LogL;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.utils.PayUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogL.d("WXPayEntryActivity onCreate>>>>>>>>"+PayUtils.currentOrderNo);
		setContentView(R.layout.activity_pay);

        wxApi = WXAPIFactory.createWXAPI(this, PayUtils.currentOrderNo,false);
		LogL.d("WXPayEntryActivity onCreate>>>>>>>>"+getIntent());
		// Hands the launching intent to the SDK, which dispatches its contents to onReq or onResp
		// below.
		wxApi.handleIntent(getIntent(), this);
	}

	//微信发送的请求将回调到onNewIntent()方法
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogL.d("WXPayEntryActivity onNewIntent>>>>>>>>"+intent);
		// setIntent keeps getIntent in step with the newest delivery; otherwise it would still
		// return the first intent.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		LogL.d("WXPayEntryActivity onReq>>>>>>>>"+req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		LogL.d("WXPayEntryActivity onResp>>>>>>>>"+ resp.getType());
		LogL.d("WXPayEntryActivity onResp>>>>>>>>"+ resp.errCode);
		LogL.d("WXPayEntryActivity onResp>>>>>>>>"+ resp.errStr);
		LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
		// Sent for every response, not only successful ones, so receivers must check errCode.
		// LocalBroadcastManager delivers it only within this app's process.
		Intent intent = new Intent("taldalia.PaySuccess");
		intent.putExtra("errCode",resp.errCode);
		instance.sendBroadcast(intent);
		finish();
	}
}
