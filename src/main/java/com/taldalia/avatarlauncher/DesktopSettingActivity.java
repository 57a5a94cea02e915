/*
 * Settings screen with a title back button, a home-lock row, and two rows that open
 * MsgSettingActivity and ProductIntroActivity. One onClick switch on the view id handles all three
 * rows. The lock switch mirrors HomePolicy: onResume reloads it from isLockHomeEnabled, and
 * tapping the row flips the switch and writes the new value back at once. onLongClick logs every
 * row of the launcher favorites table. onResume and onPause report the screen to MobclickAgent.
 */
package com.taldalia.avatarlauncher;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import base.utils.NetworkUtils;

import com.taldalia.avatar.appwidget.msgsetting.MsgSettingActivity;
import com.taldalia.avatar.appwidget.msgsetting.ProductIntroActivity;
import com.taldalia.avatarlauncher.homepolicy.HomePolicy;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Desktop settings screen.
 */
public class DesktopSettingActivity extends Activity implements OnClickListener, View.OnLongClickListener {

	public DesktopSettingActivity() {
	}

	private Context context;
	private ImageView autoShowImage;
	private Switch lockSwitch;
	private View appsInfoButton;
	private View lockHomeButton;
	private View lockDivider;
	private View productButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetworkUtils.initWindow(getWindow());
		setContentView(R.layout.activity_desktop_settings);
		// Keeps the activity itself as the context for later calls.
		context = this;
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.TitleText))
				.setText(getString(R.string.mutilauncher_set));
		ImageView backIcon = (ImageView) findViewById(R.id.TitleBackIcon);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		productButton = findViewById(R.id.settings_abouts_product);
		productButton.setOnClickListener(DesktopSettingActivity.this);

		appsInfoButton = findViewById(R.id.settings_abouts_applications_infocenter);
		appsInfoButton.setOnClickListener(DesktopSettingActivity.this);

		lockHomeButton = findViewById(R.id.settings_lock_home);
		lockHomeButton.setOnClickListener(DesktopSettingActivity.this);

		lockDivider = findViewById(R.id.home_lock_division);

		autoShowImage = (ImageView) findViewById(R.id.AutoShowPShot);

		TextView productDetail = (TextView) findViewById(R.id.ProductDetail);
		// The product detail text is built by LauncherUtilities from the string resource, not set
		// directly from it.
		CharSequence appName = LauncherUtilities.formatAppLabel(this,
				R.string.settings_abouts_about_product_detail);
		productDetail.setText(appName);

		lockSwitch = (Switch) findViewById(R.id.switch_status);
		// When the multi-app feature is disabled, the lock row and switch are hidden, so the
		// settings_lock_home case in onClick cannot be reached through that row.
		if (MultiAppUtils.isDisabledFeature()) {
			lockHomeButton.setVisibility(View.GONE);
			lockSwitch.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.settings_lock_home: {
			// The row toggles the switch itself: the new value is the inverse of the switch's
			// current state, and it is stored in HomePolicy in the same click.
			boolean checked = !lockSwitch.isChecked();
			lockSwitch.setChecked(checked);
			HomePolicy.getInstance().setLockHomeEnabled(checked);
			break;
		}

		case R.id.settings_abouts_applications_infocenter:
			intent = new Intent();
			intent.setClass(DesktopSettingActivity.this,
					MsgSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_abouts_product:
			intent = new Intent();
			intent.setClass(DesktopSettingActivity.this,
					ProductIntroActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	// Dumps the favorites table to the log
	@Override
	public boolean onLongClick(View view) {
		ContentResolver contentResolver = getContentResolver();
		Cursor c = null;
		try {
			// The selection and sort order are null, so every row is returned; the columns are
			// read back below by index 0 to 6 in this order.
			c = contentResolver.query(
					LauncherSettings.FavoritesContract.CONTENT_URI,
					new String[] { "title", "intent", "container", "screen" ,"cellX", "cellY","itemType"},
					null, null, null);

			if (c != null) {
				while (c.moveToNext()) {
					// Logs the total row count once for every row, before that row's fields.
					Log.d("Launcher.Model", "favarite:" + c.getCount());
					Log.d("Launcher.Model", "favarite:" + c.getString(0) + " " + c.getString(1) + " " +
							c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4) + " " + c.getInt(5) + " " +
							c.getInt(6));

				}
			}
		} catch (Exception e) {
			// Any exception during the query or the reads is printed and swallowed; the finally
			// block closes the cursor either way.
			e.printStackTrace();

		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Returning false leaves the long click unconsumed.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading here keeps the switch in step with a lock state changed elsewhere while this
		// screen was in the background.
		boolean enabled = HomePolicy.getInstance().isLockHomeEnabled();
		lockSwitch.setChecked(enabled);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
