/*
 * Shows an about screen with the intro text, the app name and version, and a button that starts an
 * update check through AppUpdater. The handler and the methods that relabel the button all work on
 * the upgradeButton field, which onCreate must set before any of them runs.
 */
package com.taldalia.avatar.appwidget.msgsetting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.utils.AppUtils;
import base.utils.NetworkUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.utils.update.AppUpdater;
import com.umeng.analytics.MobclickAgent;

public class ProductIntroActivity extends Activity {

	private Context context;
	private Button upgradeButton;
	/**
	 * Created while the activity is constructed, so it binds to the main thread's looper and its
	 * messages are handled there.
	 */
	public UpgradeHandler handler = new UpgradeHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetworkUtils.initWindow(getWindow());
		this.setContentView(R.layout.activity_product_intro);
		TextView content = (TextView)findViewById(R.id.contentTv);
		content.setText(AppUtils.getString(this,R.string.at_app_intro_content));

		// Saved so the anonymous click listener below can pass the activity to AppUpdater, since
		// this inside the listener is the listener itself.
		context = this;
		TextView version = (TextView)findViewById(R.id.versionTv);
		// Joins the app name, a space, "V" and the version name, e.g. "Notes V2.1" for version
		// name "2.1".
		version.setText(String.format("%s V%s", AppUtils.getAppName(this), NetworkUtils.getVersionName(this)));

		// 升级任务
		upgradeButton = (Button)findViewById(R.id.checkUpgradeBtn);
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUpdater.checkUpdate(context,false);
			}
		});

	}

	private class UpgradeHandler extends  Handler{

		@Override
		public void handleMessage(Message msg) {
		}
	}

	private void sendUpgradeMessage(int arg1){
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	private void showUpgradeButton(){
		upgradeButton.setText(getString(R.string.at_check_app_upgrade));
		// Replaces the update-check listener set in onCreate, so a later click sends a message
		// with arg1 0 to the handler instead of calling AppUpdater.
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendUpgradeMessage(0);
			}
		});
	}

	private void showInstallButton(){
		upgradeButton.setText(getString(R.string.au_install));
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	private void refresh(){
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
