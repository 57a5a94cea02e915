package com.taldalia.avatar.ui.commonui;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.AppUtils;
import base.utils.NetworkUtils;
import base.utils.StringUtils;
import base.utils.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.R;
import com.taldalia.avatar.ui.DialogUtils;
import com.taldalia.avatar.user.AtUserRegProtocolActivity;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Registration form with phone number, SMS code, password, optional referral number and agreement
 * checkbox. While attached to a window, it fills the code field from unread SMS sent by
 * smsSenderNumber.
 */
public class UserRegisterDynamicCodeLayout extends LinearLayout
{
	// 通过从短信内容中提取6位数字来自动填入动态密码
	private static final String smsSenderNumber = "10690329120550";
	/**
	 * These are static, so the countdown outlives this view. A new instance built after a detach
	 * resumes it instead of re-enabling the button early.
	 */
	private static int countdownRemaining = 0;
    private static long lastDetachTime = 0;
    private static final int countdownSeconds = 60;
    
	private Context context;

    private ClearableEditText phoneNumberEdit;
    private ClearableEditText rcPhoneNumberEdit;
    private EditText dynamicCodeEdit;
	private Button getCodeButton;
	private PasswordEditText passwordEdit;
	private CheckBox agreementCheckBox;
	private TextView agreementText,errorText;

	private Timer countdownTimer;
	private TimerTask countdownTask;
	/**
	 * Timer ticks run on the Timer's own thread. They are only relayed here so that button updates
	 * happen on the thread this Handler was created on.
	 */
	Handler countdownHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
            super.handleMessage(msg);

			if (msg.what == 0 && countdownRemaining > 0) 
			{
                countdownRemaining--;

                // Any ticks still queued are dropped, so a backlog after a stall counts down one
                // second, not several.
                countdownHandler.removeMessages(msg.what);

				if (countdownRemaining == 0)
				{
					getCodeButton.setEnabled(true);
					getCodeButton.setText(getResources().getText(
                            R.string.acui_get_dynamic_code));
					getCodeButton.setTextColor(Color.parseColor("#03bed4"));
					// A tick queued before a detach arrives with the timer already stopped.
					if (countdownTimer != null)
					{
						countdownTimer.cancel();
						countdownTimer = null;
					}
				} 
				else 
				{
					getCodeButton.setEnabled(false);
					getCodeButton.setText(getResources().getString(
							R.string.acui_retrieve_dynamic_code,
							countdownRemaining));
					getCodeButton.setTextColor(Color.parseColor("#9e9e9e"));
				}
			}
		}
	};
	
	private SmsContentObserver smsObserver;
	
	public UserRegisterDynamicCodeLayout(Context context) 
	{
		super(context);

		initView(context);
	}

	public UserRegisterDynamicCodeLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		initView(context);
	}

	public UserRegisterDynamicCodeLayout(Context context, AttributeSet attrs, 
            int defStyle) 
    {
		super(context, attrs, defStyle);

		initView(context);
	}

    private void initView(Context context) 
	{
		this.context = context;
		
		View view = View.inflate(this.context, 
                R.layout.acui_layout_user_register_dynamic_code, this);

		phoneNumberEdit = (ClearableEditText)view.findViewById(R.id.et_phone_number);
        rcPhoneNumberEdit = (ClearableEditText)view.findViewById(R.id.rc_phone_number);
		dynamicCodeEdit = (EditText)view.findViewById(R.id.et_dynamic_code);
		passwordEdit = (PasswordEditText)view.findViewById(R.id.et_password);

        agreementCheckBox = (CheckBox) view.findViewById(R.id.ckb_agreement);
        // Unchecking shows the agreement prompt in errorText, and checking clears it.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(!b)
                    errorText.setText(R.string.acui_please_read_and_agree_protocol);
                else
                    errorText.setText(null);
            }
        });
		agreementText = (TextView)view.findViewById(R.id.tv_agreement);
		agreementText.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(UserRegisterDynamicCodeLayout.this.context, AtUserRegProtocolActivity.class);
				UserRegisterDynamicCodeLayout.this.context.startActivity(i);
			}
		});
		errorText = (TextView)view.findViewById(R.id.tv_error);

		getCodeButton = (Button)findViewById(R.id.btn_get_dynamic_code);
		getCodeButton.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				sendDynamicCode();
			}
		});
		
		// 恢复上次离开时尚未结束的倒计时
		if (lastDetachTime > 0 && countdownRemaining > 0) 
		{
			// This subtracts whole seconds spent away, truncated. Example: 45 left and detached
			// 20.5 s ago gives 45 - 20 = 25. If the result is zero or less, the button stays
			// enabled.
			countdownRemaining -= (int) ((System.currentTimeMillis()
                    - lastDetachTime) / 1000);

			if (countdownRemaining > 0)
				startCountdown(countdownRemaining);
			else
				countdownRemaining = 0;
		}
	}
	
    private void sendDynamicCode()
	{		
		// An invalid number returns early. No countdown starts and no request is sent.
		String phoneNumber = phoneNumberEdit.getText().toString();
		
        if(!checkPhoneNumber(phoneNumber))
			return;
		
		dynamicCodeEdit.requestFocus();
		
		// The countdown starts before the request is sent. Both response paths must therefore
		// cancel it and re-enable the button when sending fails.
		startCountdown(countdownSeconds);
		
		Map<String, String> req = new HashMap<String, String>();
		req.put("mobile", phoneNumber);
		req.put("tag", "reg");

		String uri = AtApiUtils.finalUrl(
				Uri.parse("/client/user/sms").buildUpon());

		AtApiUtils.postString(uri, req, new Response.Listener<JSONObject>()
		{					
			@Override
			public void onResponse(JSONObject result)
			{
				DialogUtils.dismissDialog();

				ApiResponse<String> resp = new ApiResponse<String>(result,
						new TypeToken<String>() {
						});
				if (!resp.getOk()) 
				{
					// 验证码下发失败
					if (!result.isNull("msg"))
						ToastUtils.show(context, resp.getMsg());

					if (countdownTimer != null) 
					{
						countdownTimer.cancel();
						countdownTimer = null;
					}

					if (countdownTask != null)
						countdownTask = null;

					countdownRemaining = 0;
					getCodeButton.setEnabled(true);
					getCodeButton.setText(getResources().getText(
							R.string.at_get_verify_code));
					getCodeButton.setTextColor(Color.parseColor("#03bed4"));

					return;
				}
				
				ToastUtils.show(context,
						context.getString(R.string.at_return_verify_code_prompt));
			}
		}, new Response.ErrorListener()
		{					
			@Override
			public void onErrorResponse(VolleyError result) 
			{
				DialogUtils.dismissDialog();
				
				NetworkUtils.showToast(context,
						context.getString(R.string.error_network_timeout));
				
				if (countdownTimer != null) 
				{
					countdownTimer.cancel();
					countdownTimer = null;
				}
				
				if (countdownTask != null)
					countdownTask = null;
				
				countdownRemaining = 0;
				getCodeButton.setEnabled(true);
				getCodeButton.setText(getResources().getText(
						R.string.at_get_verify_code));
				getCodeButton.setTextColor(Color.parseColor("#03bed4"));
			}
		}, this);
	}
	
    private void startCountdown(int seconds)
	{
		countdownRemaining = seconds;

		getCodeButton.setText(getResources().getString(
				R.string.acui_retrieve_dynamic_code, seconds));
		
		countdownTask = new TimerTask() 
		{
			@Override
			public void run() 
			{
				countdownHandler.sendEmptyMessage(0);
			}
		};
		
		countdownTimer = new Timer();

		// With zero delay the first tick fires at once, so a start value of 60 shows 59 almost
		// immediately. The button re-enables after the 60th tick, about 59 s later.
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

    private void stopCountdown() 
	{
		if (countdownTimer != null)
		{
			countdownTimer.cancel();
			countdownTimer = null;
		}

		if (countdownTask != null)
			countdownTask = null;

		countdownRemaining = 0;

		getCodeButton.setEnabled(true);
		getCodeButton.setText(getResources().getText(
                R.string.acui_get_dynamic_code));
	}

    private boolean checkPhoneNumber(String phoneNumber) 
	{
        errorText.setText(null);

		boolean result = false;
		if (!StringUtils.isEmpty(phoneNumber) && StringUtils.isMobileNumber(phoneNumber))
			result = true;
		else 
		{
			phoneNumberEdit.requestFocus();
			errorText.setText(getContext().getString(
                    R.string.acui_error_invalid_phone_number));
		}
 
		return result;
	}

    private boolean checkRcPhoneNumber(String rcPhoneNumber){
        errorText.setText(null);

        boolean result = true;
        // The referral number is optional, so an empty value passes.
        if(StringUtils.isEmpty(rcPhoneNumber)||rcPhoneNumber==null)
            result = true;
        else if (StringUtils.isMobileNumber(rcPhoneNumber))
            result = true;
        else
        {
            rcPhoneNumberEdit.requestFocus();
            errorText.setText(getContext().getString(R.string.error_invalid_recommend_notify));
            result = false;
        }

        return result;

    }

    private boolean checkDynamicCode(String dynamicCode) 
	{
        errorText.setText(null);

		boolean result = false;
		if (!StringUtils.isEmpty(dynamicCode))
			result = true;
		else 
			errorText.setText(getContext().getString(
                    R.string.acui_error_input_dynamic_code));

		return result;
	}

    private boolean checkPassword(String password) 
	{
        errorText.setText(null);

		boolean result = false;
		if (!TextUtils.isEmpty(password) && AppUtils.isValidPassword(password))
			result = true;
		else 
		{
			passwordEdit.requestFocus();
			errorText.setText(getContext().getString(R.string.error_invalid_password));
		}

		return result;
	}

    public boolean validateInput(String phoneNumber, String dynamicCode, 
            String password,String rcPhoneNumber) 
	{
		// The checks stop at the first failure. Each check clears errorText first, so only the
		// failing check's message is shown.
		return checkPhoneNumber(phoneNumber) 
                && checkDynamicCode(dynamicCode)
                && checkPassword(password)&& checkRcPhoneNumber(rcPhoneNumber);
	}

	/**
	 * The getters trim whitespace. validateInput checks whatever strings the caller passes in.
	 */
	public String getPhoneNumber()
	{
		return phoneNumberEdit.getText().toString().trim();
	}

    public String getRcPhoneNumber()
    {
        return rcPhoneNumberEdit.getText().toString().trim();
    }



	public String getDynamicCode() 
	{
		return dynamicCodeEdit.getText().toString().trim();
	}

	public String getPassword() 
	{
		return passwordEdit.getText().toString().trim();
	}

	public boolean isAgreementChecked() 
	{
		return agreementCheckBox.isChecked();
	}

	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		
		registerSmsObserver();

		if (countdownTimer == null && lastDetachTime > 0 && countdownRemaining > 0)
		{
			countdownRemaining -= (int) ((System.currentTimeMillis()
                    - lastDetachTime) / 1000);

			if (countdownRemaining > 0)
				startCountdown(countdownRemaining);
			else
			{
				stopCountdown();
				getCodeButton.setTextColor(Color.parseColor("#03bed4"));
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
	
		unregisterSmsObserver();
		
		// Only the timer stops here. countdownRemaining is kept and lastDetachTime is recorded so
		// a later initView can resume the countdown. Reattaching this same instance resumes it
		// in onAttachedToWindow.
		if (countdownTimer != null) 
		{
			countdownTimer.cancel();
			countdownTimer = null;
		}
		
		if (countdownTask != null)
			countdownTask = null;
		
		lastDetachTime = System.currentTimeMillis();
	}
	
	private void registerSmsObserver() 
	{
		// One observer is created and reused. Each attach registers it and each detach unregisters
		// it, so registrations stay paired.
		if (smsObserver == null)
			smsObserver = new SmsContentObserver(new Handler());
		
		context.getContentResolver()
                .registerContentObserver(Uri.parse("content://sms/"),
                true, smsObserver);
	}

	private void unregisterSmsObserver() 
	{
		if (smsObserver != null) 
			context.getContentResolver().unregisterContentObserver(smsObserver);
	}

	private class SmsContentObserver extends ContentObserver 
	{
		public SmsContentObserver(Handler handler)
		{
            super(handler);
        }

		@Override
		public void onChange(boolean selfChange) 
		{
			super.onChange(selfChange);
			
			getSmsDynamicCode();
		}
	}
	
	private void getSmsDynamicCode() 
	{
		Cursor c = null;
		try
		{
			// This reads unread inbox messages from the fixed sender, newest first. Only the first
			// row is used.
			c = context.getContentResolver().query(
					Uri.parse("content://sms/inbox"), 
                    new String[] { "_id", "address", "read", "body" }, 
                    " address=? and read=?", 
					new String[] { smsSenderNumber, "0" }, 
                    "_id desc");
			
			if (c != null && c.getCount() > 0) 
			{
				// The cursor starts before the first row, and this moves it onto the newest
				// message.
				c.moveToNext();
				String smsBodyText = c.getString(c.getColumnIndex("body"));
				
                String code = extractDynamicCode(smsBodyText);
				if (!StringUtils.isEmpty(code))
					dynamicCodeEdit.setText(code);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally
		{
			if (c != null)
				c.close();
		}
	}
	
	private static String extractDynamicCode(String content) 
	{
		// The lookarounds reject six digits that are part of a longer run of digits. Example:
		// "1234567" yields nothing, while "ref 123456 code 654321" yields "654321".
		String pattern = "(?<![0-9])([0-9]{6})(?![0-9])";
		
		if (StringUtils.isEmpty(content))
			return "";
		
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(content);
		
		// 取最后一个独立的6位数字
		String verifyCode = "";
        while(m.find()) 
            verifyCode = m.group();
		
		return verifyCode;
	}
}
