/*
 * Shows a confirm/reject dialog about mobile data use and reports the choice to a
 * GprsWarningListener. The view is built in onCreate, which Dialog runs on the first show, so
 * setContent must be called before that to take effect. Without setContent, the layout's own tip
 * and permission rows stay as inflated and only the main text is set from a string resource. With
 * it, each permission row is filled or hidden, and the tip and main texts are replaced when
 * non-empty. Either button reports its result and then dismisses the dialog.
 */
package com.taldalia.avatar.ui.warning;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.AppUtils;
import base.utils.StringUtils;

import com.taldalia.avatar.R;

/**
 * 流量警告弹框
 */
public class GprsWarningDialog extends Dialog implements View.OnClickListener {

	/**
	 * These are static, so every instance shares them and each buildView reassigns them. onClick
	 * compares view ids, so it does not depend on them.
	 */
	protected static View rejectButton, confirmButton;
	TextView mainText;
	TextView permission1Text;
	TextView permission2Text;
	TextView permission3Text;
	LinearLayout permission1Layout;
	LinearLayout permission2Layout;
	LinearLayout permission3Layout;
	TextView tipAppView;
	
	String tipAppText;
	String permission1Content;
	String permission2Content;
	String permission3Content;
	String mainContent;
	
	/**
	 * Set only by setContent. While it is false, buildView ignores the stored strings.
	 */
	boolean hasCustomContent = false;
	
	/**
	 * @desc 结果监听器
	 */
	private GprsWarningListener listener;
	
	private Context context;

	public GprsWarningDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public GprsWarningDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public GprsWarningDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildView();
	}

	@Override
	public void onClick(View v) {
		
		// With no listener set, a tap still dismisses but reports nothing.
		if (v.getId() == R.id.prompt_gprs_warnning_dialog_button_reject) {
			if (listener != null) {
				listener.onResult(false);
			}
		} else if (v.getId() == R.id.prompt_gprs_warnning_dialog_button_confirm) {
			if (listener != null) {
				listener.onResult(true);
			}
		}
		dismiss();
	}

	private void buildView() {
	
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View contentView = inflater.inflate(
				R.layout.prompt_grps_warnning_dialog, null);

		tipAppView=(TextView)contentView.findViewById(R.id.tipApp);
		mainText=(TextView)contentView.findViewById(R.id.text04);
		permission1Text=(TextView)contentView.findViewById(R.id.permissionTv1);
		permission2Text=(TextView)contentView.findViewById(R.id.permissionTv2);
		permission3Text=(TextView)contentView.findViewById(R.id.permissionTv3);
		
		permission1Layout=(LinearLayout)contentView.findViewById(R.id.permissionLayout1);
		permission2Layout=(LinearLayout)contentView.findViewById(R.id.permissionLayout2);
		permission3Layout=(LinearLayout)contentView.findViewById(R.id.permissionLayout3);
		
		
		// This is the default main text. Custom content overwrites it below only when it supplies
		// a non-empty one.
		mainText.setText(AppUtils.getString(context,
				R.string.prompt_gprs_warnning_dialog_text_04));

		rejectButton = contentView
				.findViewById(R.id.prompt_gprs_warnning_dialog_button_reject);
		rejectButton.setOnClickListener(this);

		confirmButton = contentView
				.findViewById(R.id.prompt_gprs_warnning_dialog_button_confirm);
		confirmButton.setOnClickListener(this);

		// A permission that StringUtils.isEmpty rejects hides its whole row. An empty tip or main
		// text keeps whatever text the view already has.
		if (hasCustomContent) {
			if (!StringUtils.isEmpty(tipAppText)) {
				tipAppView.setText(tipAppText);
			}
			if (StringUtils.isEmpty(permission1Content)) {
				permission1Layout.setVisibility(View.GONE);
			} else {
				permission1Text.setText(permission1Content);
			}
			if (StringUtils.isEmpty(permission2Content)) {
				permission2Layout.setVisibility(View.GONE);
			} else {
				permission2Text.setText(permission2Content);
			}
			if (StringUtils.isEmpty(permission3Content)) {
				permission3Layout.setVisibility(View.GONE);
			} else {
				permission3Text.setText(permission3Content);
			}
			if (!StringUtils.isEmpty(mainContent)) {
				mainText.setText(mainContent);
			}
		}
		
		setContentView(contentView);
	}

	public void setContent(String tipAppText, String permission1Content,
			String permission2Content, String permission3Content, String mainContent) {
		// Only stores the values. They reach the views when buildView runs, so a call after the
		// first show changes nothing on screen.
		hasCustomContent = true;
		this.tipAppText=tipAppText;
		this.permission1Content=permission1Content;
		this.permission2Content=permission2Content;
		this.permission3Content=permission3Content;
		this.mainContent=mainContent;
	}

	/**
	 * @desc 结果监听器
	 */
	public interface GprsWarningListener {
		
		/**
		 * 操作结果，true 允许，false 禁止
		 */
		void onResult(boolean allow);
		
	}

	/**
	 * Can be set or replaced any time before a button is tapped, because onClick reads the field
	 * at click time.
	 */
	public void setListener(GprsWarningListener listener) {
		this.listener = listener;
	}

}
