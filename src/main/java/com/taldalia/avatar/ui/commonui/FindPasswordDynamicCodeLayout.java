package com.taldalia.avatar.ui.commonui;

import android.content.Context;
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
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/***
 *  手机找回密码界面的三个输入框（手机号输入框，验证码输入框，新密码输入框）布局控件
 */
public class FindPasswordDynamicCodeLayout extends LinearLayout {

    private static final String SMS_SENDER_NUMBER = "10690000000000"; //短信发送方的手机号
    private static final int COUNTDOWN_SECONDS = 60;  //倒计时的秒数
    /**
     * Static, so a running countdown is shared by every instance and outlives this view.
     * initView() resumes from it after the layout is recreated.
     */
    private static int remainingSeconds = 0;    //存储倒计时剩余秒数
    /**
     * Set on detach. initView() subtracts the time since then from remainingSeconds.
     */
    private static long lastDetachTimeMillis = 0;   //最近控件从窗口移除的时间

    private Button getCodeButton;
    private ClearableEditText phoneEditText;
    private EditText codeEditText;
    private PasswordEditText passwordEditText;
    private TextView errorText;

    private SmsContentObserver smsObserver;   //短信内容观察器

    private Context context;

    private Timer countDownTimer;    //倒计时定时器
    private TimerTask countDownTask; //每秒发送倒计时消息的任务
    // 在主线程中处理每秒的倒计时消息
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each what==0 message takes off one second. Once the count is 0, late ticks are
            // ignored.
            if (msg.what == 0 && remainingSeconds > 0) {
                remainingSeconds--;
                // Drops any ticks still queued, so a backlog cannot take off several seconds at
                // once.
                countDownHandler.removeMessages(msg.what);
                if (remainingSeconds == 0) {  //定时器运行终止条件
                    //按钮的字 换回原来的 "获取验证码"
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(getResources().getText(R.string.acui_get_dynamic_code));
                    getCodeButton.setTextColor(Color.parseColor("#03bed4"));
                    // A tick queued before a detach arrives with the timer already stopped.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                } else { //定时器继续运行
                    //修改按钮上字符的颜色
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(getResources().getString(R.string.acui_retrieve_dynamic_code, remainingSeconds));
                    getCodeButton.setTextColor(Color.parseColor("#9e9e9e"));
                }
            }
        }
    };

    public FindPasswordDynamicCodeLayout(Context context) {
        super(context);
        initView(context);
    }

    public FindPasswordDynamicCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FindPasswordDynamicCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view =  inflate(this.context, R.layout.acui_layout_find_password_dynamic_code, this);
        phoneEditText = (ClearableEditText) view.findViewById(R.id.et_phone_number);
        codeEditText = (EditText) view.findViewById(R.id.et_dynamic_code);
        passwordEditText = (PasswordEditText) view.findViewById(R.id.et_password);
        errorText = (TextView) view.findViewById(R.id.tv_error);
        getCodeButton = (Button) findViewById(R.id.btn_get_dynamic_code);

        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDynamicCode();
            }
        });

        //恢复上次未完成的倒计时
        if(lastDetachTimeMillis > 0 && remainingSeconds > 0){
            // Only whole seconds count, because the division truncates. With 40 left and a detach
            // 15.7 s ago, 40 - 15 = 25 and the countdown resumes at 25. If the gap reaches the
            // remaining time, it stays at 0 and the button is left in its default state.
            remainingSeconds -= (int)((System.currentTimeMillis() - lastDetachTimeMillis) / 1000);
            if(remainingSeconds > 0){
                startCountDown(remainingSeconds);
            }else{
                remainingSeconds = 0;
            }
        }
    }
    /**
     * 请求获取验证码
     */
    private void requestDynamicCode() {
        String phoneNumber = phoneEditText.getText().toString();
        boolean isNumber = validatePhoneNumber(phoneNumber);
        if (isNumber) {
            codeEditText.requestFocus();
            // Starts before the request is sent, so the button locks at once. Both failure paths
            // below undo this.
            startCountDown(COUNTDOWN_SECONDS);

            //向服务器请求验证码的代码
            //-----------------------------------------------------------------------------
            Map<String,String> parmas = new HashMap<>();
            // Marks the SMS request as being for a password reset, not another flow.
            parmas.put("tag","reset");
            parmas.put("mobile",phoneNumber);

            AtApiUtils.postString(AtApiUtils.finalUrl(Uri.parse("/client/user/sms").buildUpon()), parmas, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // The listener is raw, so the response is cast. Anything other than a
                    // JSONObject throws here.
                    handleResponse((JSONObject)response);
                }

                public void handleResponse(JSONObject response) {
                    DialogUtils.dismissDialog();
                    ApiResponse<String> apiResponse = new ApiResponse<String>(response,new TypeToken<String>(){});
                    if (!apiResponse.getOk()) {
                        // A toast appears only when the reply has a non-null "msg".
                        if (!response.isNull("msg")) {
                            ToastUtils.show(context,apiResponse.getMsg());
                        }
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        if (countDownTask != null) {
                            countDownTask = null;
                        }
                        // Reset here as well as stopping the timer. Otherwise a later initView()
                        // would resume a countdown the server refused.
                        remainingSeconds = 0;
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(getResources().getText(R.string.at_get_verify_code));
                        getCodeButton.setTextColor(Color.parseColor("#03bed4"));

                    } else {
                        ToastUtils.show(context,context.getString(R.string.at_return_verify_code_prompt));

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogUtils.dismissDialog();
                    NetworkUtils.showToast(context,context.getString(R.string.error_network_timeout));

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }

                    if (countDownTask != null) {
                        countDownTask = null;
                    }

                    // Same reset as a server refusal, so a network error frees the button straight
                    // away.
                    remainingSeconds = 0;
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(getResources().getText(R.string.at_get_verify_code));
                    getCodeButton.setTextColor(Color.parseColor("#03bed4"));
                }
            },this);
            //-----------------------------------------------------------------------------
        }
    }

    /**
     * Overwrites remainingSeconds. Callers pass 60 for a new request or the leftover after a
     * reattach.
     */
    private void startCountDown(int seconds){
        remainingSeconds = seconds;
        // Only the text is set here. The button is disabled by the first tick.
        getCodeButton.setText(getResources().getString(R.string.acui_retrieve_dynamic_code, seconds));

        countDownTask = new TimerTask() {
            @Override
            public void run() {
                countDownHandler.sendEmptyMessage(0);
            }
        };

        countDownTimer = new Timer();
        // Zero delay, so the first tick runs almost at once. With 60 seconds, the button reads 59
        // and is disabled straight away, then drops one per second.
        countDownTimer.schedule(countDownTask, 0, 1000);
    }

    private void stopCountDown(){
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (countDownTask != null) {
            countDownTask = null;
        }
        remainingSeconds = 0;
        getCodeButton.setEnabled(true);
        getCodeButton.setText(getResources().getText(R.string.acui_get_dynamic_code));
    }

    /**
     * 验证手机号输入栏内的输入
     */
    private boolean validatePhoneNumber(String phoneNumber) {
        boolean isNumber = true;
        errorText.setText(null);
        // The number is checked as typed, not trimmed as getPhoneNumber() returns it.
        if ((StringUtils.isEmpty(phoneNumber))
                || (!StringUtils.isPhoneNumber(phoneNumber))) {
            isNumber = false;
            phoneEditText.requestFocus();
            errorText.setText(getContext().getString(R.string.acui_error_invalid_phone_number));
        }
        return isNumber;
    }

    /**
     * 验证"输入验证码"中的输入内容，不能为空，否则报错
     */
    private boolean validateDynamicCode(String dynamicCode) {
        boolean isNumber = true;
        errorText.setText(null);
        if (StringUtils.isEmpty(dynamicCode)) {
            errorText.setText(getContext().getString(R.string.acui_error_input_dynamic_code));
            isNumber = false;
        }
        return isNumber;
    }

    /**
     * 验证password输入栏内的字符输入
     */
    private boolean validatePassword(String password) {
        boolean isNumberOrLetter = true;
        errorText.setText(null);
        if (TextUtils.isEmpty(password)
                || (!AppUtils.isValidPassword(password))) {
            isNumberOrLetter = false;
            passwordEditText.requestFocus();
            errorText.setText(getContext().getString(R.string.error_invalid_password));
        }
        return isNumberOrLetter;
    }

    public boolean validateInput(String phoneNumber, String dynamicCode, String password) {
        // Short-circuits, so only the first failing field's message is shown and later fields keep
        // focus unchanged.
        return validatePhoneNumber(phoneNumber) && validateDynamicCode(dynamicCode) && validatePassword(password);
    }

    public String getPhoneNumber() {
        return phoneEditText.getText().toString().trim();
    }

    public String getDynamicCode() {
        return codeEditText.getText().toString().trim();
    }

    public String getPassword() {
        return passwordEditText.getText().toString().trim();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerSmsObserver();
        if (countDownTimer == null && lastDetachTimeMillis > 0 && remainingSeconds > 0) {
            remainingSeconds -= (int)((System.currentTimeMillis() - lastDetachTimeMillis) / 1000);
            if (remainingSeconds > 0) {
                startCountDown(remainingSeconds);
            } else {
                stopCountDown();
                getCodeButton.setTextColor(Color.parseColor("#03bed4"));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterSmsObserver();
        // Cancels only the timer. remainingSeconds is kept so the next instance can resume the
        // count.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (countDownTask != null) {
            countDownTask = null;
        }

        // Recorded even when no countdown runs. initView() also requires remainingSeconds > 0
        // before resuming.
        lastDetachTimeMillis = System.currentTimeMillis();
    }

    private void registerSmsObserver() {
        if (smsObserver == null) {
            // The Handler belongs to the attaching thread, so onChange, and so the write to
            // codeEditText, run there.
            smsObserver = new SmsContentObserver(new Handler());
        }
        // notifyForDescendants is true, so changes to any SMS sub-URI, inbox included, trigger a
        // read. Runs on every attach, paired with the unregister on detach.
        context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    private void unregisterSmsObserver() {
        if (smsObserver != null) {
            context.getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    /**
     * 短信内容观察者类
     */
    private class SmsContentObserver extends ContentObserver {

        public SmsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Rereads the inbox on any SMS change, so the same unread message may fill the field
            // more than once.
            getSmsDynamicCode();
        }
    }

    /*
     * 读短信获取信息
     */
    private void getSmsDynamicCode() {
        Cursor cursor = null;
        try {
            // 读取收件箱中指定号码的未读短信
            cursor = context.getContentResolver().query(
                    Uri.parse("content://sms/inbox"),
                    new String[]{"_id", "address", "read", "body"},
                    " address=? and read=?",
                    new String[]{SMS_SENDER_NUMBER, "0"},
                    "_id desc");
            // With "_id desc", the first row is the newest unread message from SMS_SENDER_NUMBER.
            if (cursor != null && cursor.getCount() > 0) {
                // 只取最新的一条短信
                cursor.moveToNext();
                String number = cursor.getString(cursor.getColumnIndex("body"));
                String dynamicCode = extractDynamicCode(number);
                // Leaves any code the user already typed when no six-digit group is found.
                if (!StringUtils.isEmpty(dynamicCode)) {
                    codeEditText.setText(dynamicCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
     }

    /**
     *  过滤短信内容内的纯数字，数字为动态验证码
     */
     private static String extractDynamicCode(String str) {
         if(StringUtils.isEmpty(str)){
             return "";
         }

         String result = "";
         // The lookarounds demand exactly six digits, not part of a longer run. "1234567 or
         // 654321" yields "654321".
         Pattern pattern = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
         Matcher matcher = pattern.matcher(str);
         // Keeps the last match, so with two six-digit groups the later one wins.
         while (matcher.find()) {
             result = matcher.group();
         }

         return result;
     }

}
