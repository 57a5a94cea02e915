/*
 * Quick settings card with five toggles: flashlight, Wi-Fi, mobile data, auto brightness and auto
 * rotate. Each settings toggle reads the current state through NetworkSettingsHelper when tapped
 * and writes the opposite. The flashlight state cannot be read back, so it is tracked in
 * mFlashOpen, and each flash tap also posts an EventBus event. Taps do not change the icons
 * themselves. bindView redraws all five from current state, so the icons update only when the card
 * is bound again.
 */
package com.taldalia.avatar.cardpool.holder;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.util.CardUtils;
import com.taldalia.avatar.cardpool.util.NetworkSettingsHelper;
import com.taldalia.avatar.models.Event;

public class QuickSettingHolder extends BaseCardHolder {

	private ImageView mFlash;
	private ImageView mWifi;
	private ImageView mData;
	private ImageView mBrightness;
	private ImageView mScreen;
	
	/**
	 * Set only after a torch call returns without an exception, so a failed call leaves it
	 * unchanged and the next tap tries the same direction again.
	 */
	private boolean mFlashOpen;
	/**
	 * Kept between taps on the pre-23 path, because turning the flash off must use the same Camera
	 * and Parameters that turning it on opened.
	 */
	private Camera camera = null;
	private Camera.Parameters parameters = null;
	/**
	 * Fetched on the first API 23+ flash tap and reused afterwards.
	 */
	private CameraManager manager;

	public QuickSettingHolder(ViewGroup parent) {
		super(CardUtils.inflateCardLayout(parent, R.layout.at_quicksetting_layout, R.layout.at_quicksetting_layout));
		mContext = parent.getContext();
		mRootView = itemView;
		init();
	}
	
	private void init() {
		mFlash = (ImageView) mRootView.findViewById(R.id.flash);
		mWifi = (ImageView) mRootView.findViewById(R.id.wifi_connect);
		mData = (ImageView) mRootView.findViewById(R.id.data_connect);
		mBrightness = (ImageView) mRootView.findViewById(R.id.brightness);
		mScreen = (ImageView) mRootView.findViewById(R.id.screen);
		
		// Listeners are set once here; they read state when tapped, so binding does not need to
		// set them again.
		dealClick();	
	}
	

	@Override
	public void bindView() {
		super.bindView();
		
		// The flash icon uses the tracked flag, while the other four query the system on every
		// bind.
		mFlash.setImageResource(mFlashOpen ? R.drawable.at_light_on : R.drawable.at_light_off);
		boolean isWifiOn = NetworkSettingsHelper.isWifiOn(mContext);
		mWifi.setImageResource(isWifiOn ? R.drawable.at_wifi_on : R.drawable.at_wifi_off);
		boolean isDataOn = NetworkSettingsHelper.isMobileDataEnabled(mContext);
		mData.setImageResource(isDataOn ? R.drawable.at_network_on : R.drawable.at_network_off);
		boolean isAutoBrightness = NetworkSettingsHelper.isAutoBrightnessEnabled(mContext);
		mBrightness.setImageResource(isAutoBrightness ? R.drawable.at_brightness_on : R.drawable.at_brightness_off);
		boolean isAutoRotate = NetworkSettingsHelper.isAutoRotateEnabled(mContext);
		// Auto-rotate on means the rotation lock is off.
		mScreen.setImageResource(isAutoRotate ? R.drawable.at_lockscreen_off : R.drawable.at_lockscreen_on);
	}
	
	private void dealClick() {
		mFlash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles from the tracked state. The event is posted whether or not the torch
				// call succeeded.
				Flash(!mFlashOpen);
				doListener();
			}
		});
		
		mWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read-then-invert; a second tap before the system change takes effect may read
				// the old state and write the same value again.
				boolean on = NetworkSettingsHelper.isWifiOn(mContext);
				NetworkSettingsHelper.setWifiOn(!on, mContext);
			}
		});
		
		mData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean enable = NetworkSettingsHelper.isMobileDataEnabled(mContext);
				NetworkSettingsHelper.setMobileDataEnabled(!enable, mContext);
			}
		});
		
		mBrightness.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				boolean enable = NetworkSettingsHelper.isAutoBrightnessEnabled(mContext);
				NetworkSettingsHelper.setAutoBrightnessEnabled(!enable, mContext);		
			}
		});
		
		mScreen.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				boolean enable = NetworkSettingsHelper.isAutoRotateEnabled(mContext);
				NetworkSettingsHelper.setAutoRotateEnabled(!enable, mContext);				
			}
		});
	}
	
	private void doListener() {
		// Posts an Event carrying code 51 to the default EventBus, so any subscriber registered
		// there receives it after each flash tap.
		Event<Integer> message = new Event<Integer>(51);
		de.greenrobot.event.EventBus.getDefault().post(message);
	}
	
	// API 23+ toggles the torch directly, older devices drive the flash through a camera preview
	private void Flash(boolean enable) {
		if(Build.VERSION.SDK_INT >= 23) {
			try {
	            if (manager == null) {
	                manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
	            }         
	            // Only the camera with id "0" is toggled.
	            String cameraId = "0";
	            manager.setTorchMode(cameraId, enable);
	            mFlashOpen = enable;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }	
		} else {
			if (enable) {
				try {			
					// Camera.open() opens the first back-facing camera; the torch stays lit only
					// while the preview runs. On failure, the partly opened camera is released so
					// it is not left open.
					camera = Camera.open();
					parameters = camera.getParameters();
		            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		            camera.setParameters(parameters);
		            camera.startPreview();	
		            mFlashOpen = true;       
				} catch (Exception e) {
					e.printStackTrace();
					if (camera != null) {
						camera.release();
						camera = null;
					}
				}			
			} else  {
				// Uses the camera and parameters left by the on path; any exception here is caught
				// and printed, and mFlashOpen keeps its old value.
				try {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		            camera.setParameters(parameters);
		            camera.stopPreview();
		            camera.release();
		            mFlashOpen = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
