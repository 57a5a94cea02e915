/*
 * Shows a one-screen introduction for a launcher feature, chosen by the class-name extra of the
 * starting intent, and hands that name back when the user taps the enter button. onCreate reads
 * the extra, inflates the layout, binds the views and computes the highlight text size, then fills
 * in the texts. That order matters because updateTexts relies on the views and on the size set in
 * initViews. Resume and pause are forwarded to the analytics agent.
 */
package com.taldalia.avatarlauncher.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.taldalia.avatarlauncher.DensityUtils;
import com.taldalia.avatarlauncher.R;
import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends Activity {

	/**
	 * Key from GuideKeys naming the feature to describe; null when the intent carries no such
	 * extra.
	 */
	String clsName;

	TextView moduleNameView;

	TextView detailTitleView;

	TextView detailView1;
	
	TextView detailView2;

	View enterButton;
	
	/**
	 * Pixel size used for the first character of each detail line, derived from 10dp.
	 */
	int textSizePx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		clsName = intent.getStringExtra(GuideKeys.CLS_NAME_EXTRA_KEY);

		setContentView(R.layout.activity_guide);

		initViews();

		updateTexts();
	}

	@Override
	public void onResume() {

		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {

		super.onPause();

		MobclickAgent.onPause(this);
	}

	private void initViews() {

		moduleNameView = (TextView) findViewById(R.id.moduleName);
		detailTitleView = (TextView) findViewById(R.id.DetailTitle);
		detailView1 = (TextView) findViewById(R.id.details1);
		detailView2 = (TextView) findViewById(R.id.details2);
		enterButton = findViewById(R.id.enterModule);
		// Setting the result before finishing is what lets the caller receive the class name;
		// leaving with back sets no result data.
		enterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setResultClsName();
				finish();
			}
		});
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		textSizePx = DensityUtils.dpToPx(10.0F, dm);
	}

	private void updateTexts() {

		// A null class name leaves every view as the layout defines it.
		if (clsName != null) {

			// Zero means no resource. Every branch below sets all four ids, so a key with no
			// branch leaves the name and title unchanged and hides both detail lines.
			int moduleNameResId = 0;
			int detailTitleResId = 0;
			int detailReident1ResId = 0;
			int detailReident2ResId = 0;

			if (clsName.equals(GuideKeys.MORE_KEY)) {

				moduleNameResId = R.string.more_app;
				detailTitleResId = R.string.more_app_detail;
				detailReident1ResId = R.string.more_app_detail1;
				detailReident2ResId = R.string.more_app_detail2;

			} else if (clsName.equals(GuideKeys.CLOUD_KEY)) {

				moduleNameResId = R.string.cloud_app;
				detailTitleResId = R.string.cloud_app_detail;
				detailReident1ResId = R.string.cloud_app_detail1;
				detailReident2ResId = R.string.cloud_app_detail2;
			} else if (clsName.equals(GuideKeys.SERVICE_CARD_KEY)) {

				moduleNameResId = R.string.at_service_card;
				detailTitleResId = R.string.servicecard_detial;
				detailReident1ResId = R.string.servicecard_detial1;
				detailReident2ResId = R.string.servicecard_detial2;
			} else if (clsName.equals(GuideKeys.MONEY_PLUS_KEY)) {

				moduleNameResId = R.string.at_mission_main_title;
				detailTitleResId = R.string.moneyplus_detail;
				detailReident1ResId = R.string.moneyplus_detail1;
				detailReident2ResId = R.string.moneyplus_detail2;
			} else if (clsName.equals(GuideKeys.SMS_PLUS_KEY)) {

				moduleNameResId = R.string.at_card_center;
				detailTitleResId = R.string.smsplus_detail;
				detailReident1ResId = R.string.smsplus_detail1;
				detailReident2ResId = R.string.smsplus_detail2;
			} else if (clsName.equals(GuideKeys.APP_STORE_KEY)) {

				moduleNameResId = R.string.at_app_store;
				detailTitleResId = R.string.appstore_detial;
				detailReident1ResId = R.string.appstore_detial1;
				detailReident2ResId = R.string.appstore_detial2;
			} else if (clsName.equals(GuideKeys.SUBSCRIPTION_KEY)) {

				moduleNameResId = R.string.at_news_subscription;
				detailTitleResId = R.string.newssubscr_detail;
				detailReident1ResId = R.string.newssubscr_detail1;
				detailReident2ResId = R.string.newssubscr_detail2;
			} else if (clsName.equals(GuideKeys.TUTORIAL_KEY)) {

				moduleNameResId = R.string.at_user_tutorial;
				detailTitleResId = R.string.user_tutorial_detail;
				detailReident1ResId = R.string.user_tutorial_detail1;
				detailReident2ResId = R.string.user_tutorial_detail2;
			}

			if (moduleNameResId != 0) {

				CharSequence moduleName = getResources().getString(
						moduleNameResId);
				moduleNameView.setText(moduleName);
			}

			if (detailTitleResId != 0) {

				CharSequence detailTitle = getResources().getString(
						detailTitleResId);
				detailTitleView.setText(detailTitle);
			}

			String detail1Text = null;
			String detail2Text = null;
			
			if (detailReident1ResId != 0) {
				detail1Text = getString(detailReident1ResId);
			}
			
			if (detailReident2ResId != 0) {
				detail2Text = getString(detailReident2ResId);
			}
				
			// Only non-empty detail text is shown; missing or empty text collapses the view with
			// GONE so it takes no space.
			if (!TextUtils.isEmpty(detail1Text)){

				detailView1.setVisibility(View.VISIBLE);

				final int color = Color.rgb(3, 190, 212);
				// 创建一个 SpannableStringBuilder对象
				SpannableStringBuilder sb = new SpannableStringBuilder(
						detail1Text);
				// Styles just the first character (span 0 to 1), which the isEmpty check
				// guarantees exists; EXCLUSIVE_EXCLUSIVE keeps the style from spreading to text
				// inserted at either edge.
				sb.setSpan(new AbsoluteSizeSpan(textSizePx), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 设置字体前景色
				sb.setSpan(new ForegroundColorSpan(color), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				detailView1.setText(sb);
			} else {
				detailView1.setVisibility(View.GONE);
			}
			
			// Applies the same first-character styling to the second detail line.
			if (!TextUtils.isEmpty(detail2Text)) {
				
				detailView2.setVisibility(View.VISIBLE);
				
				final int color = Color.rgb(3, 190, 212);
				// 创建一个 SpannableStringBuilder对象
				SpannableStringBuilder sb = new SpannableStringBuilder(
						detail2Text);
				sb.setSpan(new AbsoluteSizeSpan(textSizePx), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 设置字体前景色
				sb.setSpan(new ForegroundColorSpan(color), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				detailView2.setText(sb);
			} else {
				detailView2.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns the shown key under the same extra name it arrived with, so the caller can tell
	 * which guide closed; the result code is RESULT_CANCELED even on this path.
	 */
	private void setResultClsName() {

		Intent intent = new Intent();
		intent.putExtra(GuideKeys.CLS_NAME_EXTRA_KEY, clsName);
		setResult(Activity.RESULT_CANCELED, intent);

	}
}
