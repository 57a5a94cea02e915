/*
 * Runs a payment for a VaReqInfo passed in the intent. onCreate shows a progress dialog and asks
 * the server for a NetPayInfo; once it arrives, payType picks the channel: the Alipay SDK
 * directly, the WeChat open SDK, the DLPay SDK on its Alipay or WeChat channel, or the two buttons
 * so the user chooses. Each channel reports back from a different thread or component, and every
 * report is turned into a message for PayHandler, so the handling runs on its looper. Channel
 * success always leads to getPayResult, which asks the server for the order state before the
 * request is handed on.
 */
package com.taldalia.avatarlauncher.multiapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.utils.ToastUtils;

import com.alipay.sdk.app.PayTask;
import com.mtdl.dlpaysdk.activity.DLPayManager;
import com.mtdl.dlpaysdk.callback.DLCallBack;
import com.taldalia.avatar.models.LogL;
import com.taldalia.avatar.models.VaReqInfo;
import com.taldalia.avatar.user.UserActions;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.model.NetPayInfo;
import com.taldalia.avatarlauncher.multiapp.model.NetPayReqInfo;
import com.taldalia.avatarlauncher.multiapp.model.NetPayResult;
import com.taldalia.avatarlauncher.multiapp.model.PayResult;
import com.taldalia.avatarlauncher.multiapp.model.WXPayInfo;
import com.taldalia.avatarlauncher.multiapp.utils.PayUtils;
import com.taldalia.avatarlauncher.multiapp.utils.ResultCallback;
import com.taldalia.avatarlauncher.multiapp.widget.ProgressDialogHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Map;

public class RealPayActivity extends Activity implements View.OnClickListener {

    private Context context;
    /**
     * Read from the "va_reqinof" extra and left null when that extra is absent; it is wrapped into
     * the pay-info request and, after a confirmed payment, flagged and passed to
     * PayUtils.handleVaRequest.
     */
    private VaReqInfo reqInfo;

    private RelativeLayout containerLayout;
    private RelativeLayout choiceLayout;
    private TextView payInfoText;
    private RelativeLayout aliPayButton;
    private RelativeLayout weChatButton;

    private IWXAPI wxApi;
    private boolean paying;
    private int payState;

    /**
     * Created while the activity is constructed, so its messages run on that thread's looper.
     */
    private PayHandler payHandler = new PayHandler(this);

    private Handler handler = new Handler();

    /**
     * Filled by the server callback just before MSG_PAY_INFO is sent; every channel method reads
     * it, so none may run before that point.
     */
    private NetPayInfo payInfo;
    private NetPayResult payResult;

    /**
     * Message codes dispatched in PayHandler.handleMessage.
     */
    private static final int MSG_PAY_INFO = 0;
    private static final int MSG_ALIPAY_RESULT = 1;
    private static final int MSG_CHANNEL_RESULT = 2;
    private static final int MSG_PAY_SUCCESS = 3;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogL.d("RealPayActivity onCreate>>");
        context = this;
        setContentView(R.layout.activity_pay);
        containerLayout = (RelativeLayout) findViewById(R.id.pay_container);
        choiceLayout = (RelativeLayout) findViewById(R.id.PayLay);
        payInfoText = (TextView) findViewById(R.id.PayInfo);
        payInfoText.setVisibility(View.GONE);
        weChatButton = (RelativeLayout) findViewById(R.id.PayWeiBtn);
        weChatButton.setOnClickListener(this);
        aliPayButton = (RelativeLayout) findViewById(R.id.PayZhiBtn);
        aliPayButton.setOnClickListener(this);

        Intent intent = getIntent();
        // The key must match the one the starting component uses, spelling included.
        if (intent.hasExtra("va_reqinof")) {
            this.reqInfo = (VaReqInfo) intent.getSerializableExtra("va_reqinof");
        }
        startGetPayInfo();
    }

    private void startGetPayInfo() {

        LogL.d("RealPayActivity startGetPayInfo>>");
        // The dialog is shown with cancelable false; it is dismissed either in the error callback
        // below or when PayHandler handles MSG_PAY_INFO.
        ProgressDialogHelper.show(context, getResources().getString(R.string.pay_paying), getResources().getString(R.string.pay_connecting), false, null);
        NetPayReqInfo requestPayInfo = new NetPayReqInfo(reqInfo);
        PayUtils.requestPayInfoNew(context, requestPayInfo, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                LogL.d("RealPayActivity onSuccess>>");
                payInfo = (NetPayInfo) object;
                // Posting a message instead of acting here moves the channel choice onto the
                // handler's looper, whatever thread the callback runs on.
                payHandler.sendEmptyMessage(MSG_PAY_INFO);
            }

            @Override
            public void onError(String error) {
                LogL.d("RealPayActivity onError>> " + error);
                ToastUtils.showMessage(context, getResources().getString(R.string.pay_fail) + error);
                ProgressDialogHelper.dismiss();
                // Without pay info there is nothing to pay, so the screen closes.
                finish();
            }
        });
    }

    private void startAliPay() {
        // Copied into a final local because the runnable reads it on another thread.
        final String alipayInfo = payInfo.alipayInfo;
        LogL.d("RealPayActivity startAliPaySdk>>" + alipayInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(RealPayActivity.this);
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread
                // rather than the UI thread.
                Map<String, String> result = payTask.payV2(alipayInfo, false);
                LogL.d("RealPayActivity startAliPaySdk result>>" + result);
                Message msg = new Message();
                msg.what = MSG_ALIPAY_RESULT;
                msg.obj = result;
                // The raw result map travels in msg.obj and is parsed in handleAliPayResult.
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void startDlWeChatPay() {
        LogL.d("RealPayActivity startDlWeiPay>>");
        DLPayManager dlPayManager = DLPayManager.getInstance(this, payInfo.appId);
        LogL.d("RealPayActivity startDlWeiPay mPayInfo.appKey>>" + payInfo.appKey);
        LogL.d("RealPayActivity startDlWeiPay mPayInfo.subject>>" + payInfo.subject);
        LogL.d("RealPayActivity startDlWeiPay mPayInfo.orderNo>>" + payInfo.orderNo);
        // Same call as startDlAliPay except for the channel string "wechat" and the log tags; the
        // three empty strings are passed positionally as given.
        dlPayManager.startDLPaysdk(payInfo.appKey, payInfo.subject, payInfo.amount,
                payInfo.body, payInfo.orderNo, payInfo.notifyUrl,
                "", "", "", "wechat",
                new DLCallBack() {
                    @Override
                    public void dlPayResult(String payResultCode, String msgs) {
                        LogL.d("RealPayActivity startAliPaySdk payResultCode>>" + payResultCode);
                        LogL.d("RealPayActivity startAliPaySdk msgs>>" + msgs);
                        Message msg = new Message();
                        msg.what = MSG_CHANNEL_RESULT;
                        // The code must be a decimal integer; a non-numeric code makes parseInt
                        // throw NumberFormatException inside this callback. handleChannelResult
                        // reads the parsed value.
                        msg.arg1 = Integer.parseInt(payResultCode);
                        // Empty or null messages become a fixed placeholder so the failure toast
                        // always has text after the fail string.
                        if (msgs == null || msgs.equals("")) {
                            msgs = "空值";
                        }
                        msg.obj = msgs;
                        payHandler.sendMessage(msg);
                    }
                });
    }

    private void startDlAliPay() {
        LogL.d("RealPayActivity startDlAliPay>>");
        DLPayManager dlPayManager = DLPayManager.getInstance(this, payInfo.appId);
        LogL.d("RealPayActivity startDlAliPay mPayInfo.appKey>>" + payInfo.appKey);
        LogL.d("RealPayActivity startDlAliPay mPayInfo.subject>>" + payInfo.subject);
        LogL.d("RealPayActivity startDlAliPay mPayInfo.orderNo>>" + payInfo.orderNo);
        dlPayManager.startDLPaysdk(payInfo.appKey, payInfo.subject, payInfo.amount,
                payInfo.body, payInfo.orderNo, payInfo.notifyUrl,
                "", "", "", "alipay",
                new DLCallBack() {
                    @Override
                    public void dlPayResult(String payResultCode, String msgs) {
                        LogL.d("RealPayActivity startDlAliPay payResultCode>>" + payResultCode);
                        LogL.d("RealPayActivity startDlAliPay msgs>>" + msgs);
                        Message msg = new Message();
                        msg.what = MSG_CHANNEL_RESULT;
                        msg.arg1 = Integer.parseInt(payResultCode);
                        if (msgs == null || msgs.equals("")) {
                            msgs = "空值";
                        }
                        msg.obj = msgs;
                        payHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Only reveals the buttons; onClick then chooses the channel from payType.
     */
    private void showChoiceLayout() {
        LogL.d("RealPayActivity showChoiceLay>>" + payInfo.amount);
        choiceLayout.setVisibility(View.VISIBLE);
    }

    private void handlePayInfo() {
        LogL.d("RealPayActivity handleGetPayInfo>>");
        LogL.d("RealPayActivity handleGetPayInfo mPayInfo.payType>>" + payInfo.payType);
        if (payInfo.payType == 1) {
            startAliPay();
        } else if (payInfo.payType == 2) {
            startDlWeChatPay();
        } else {
            showChoiceLayout();
        }
    }

    private void handlePayInfoNew() {
        LogL.d("RealPayActivity handleGetPayInfoNew>>");
        LogL.d("RealPayActivity handleGetPayInfoNew mPayInfo.payType>>" + payInfo.payType);
        // Single-digit types map straight to a channel: 3 uses DLPay's Alipay channel. Any other
        // value, such as 0 or a two-digit type like 12, falls to the choice buttons.
        switch (payInfo.payType) {
            case 1:
                startAliPay();
                break;
            case 2:
                startWeChatPay();
                break;
            case 3:
                startDlAliPay();
                break;
            case 4:
                startDlWeChatPay();
                break;
            default:
                showChoiceLayout();
                break;
        }
    }

    private void handleAliPayResult(Message msg) {
        LogL.d("RealPayActivity handleAliPaySdkResult>>");
        Map result = (Map) msg.obj;
        PayResult payResult = new PayResult(result);
        payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        LogL.d("RealPayActivity handleAliPaySdkResult resultStatus>>" + resultStatus);
        // 判断resultStatus 为“9000”则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // An SDK success is not trusted alone; the server's order state decides.
            getPayResult();
        } else {
            // 判断resultStatus 为非"9000"则代表可能支付失败
            ToastUtils.showMessage(context, getResources().getString(R.string.pay_fail));
            finish();
        }
    }

    /**
     * Asks the server for the state of payInfo.orderNo; only state "2" counts as paid. A null
     * result does nothing, leaving the screen open; any other state or a request error shows a
     * toast and finishes.
     */
    private void getPayResult() {
        PayUtils.requestPayResult(context, payInfo.orderNo, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                LogL.d("RealPayActivity getPayResult onSuccess>>" + object);
                if (object != null) {
                    payResult = (NetPayResult) object;
                    if (payResult.state.equals("2")) {
                        ToastUtils.showMessage(context, getResources().getString(R.string.pay_success));
                        // The flag is set before the request is handed to
                        // PayUtils.handleVaRequest, which receives this same object.
                        reqInfo.mNeedFinish = true;
                        PayUtils.handleVaRequest(context, reqInfo);
                        UserActions.sendRefreshBroadcast(context);
                    } else {
                        ToastUtils.showMessage(context, getResources().getString(R.string.pay_fail) + payResult.state);
                        RealPayActivity.this.finish();
                    }
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showMessage(context, getResources().getString(R.string.pay_fail) + error);
                RealPayActivity.this.finish();
            }
        });
    }

    private void handleChannelResult(Message msg) {
        // DLPay codes as handled here: 0 goes to the server check, -1 fails with the SDK message,
        // 1 is a user cancel, 2 is pending; each case but 0 closes the screen.
        switch (msg.arg1) {
            case 0:
                getPayResult();
                break;
            case -1:
                ToastUtils.showToast(context, getResources().getString(R.string.pay_fail) + msg.obj.toString());
                RealPayActivity.this.finish();
                break;
            case 1:
                ToastUtils.showToast(context, getResources().getString(R.string.pay_userCancel));
                RealPayActivity.this.finish();
                break;
            case 2:
                ToastUtils.showToast(context, getResources().getString(R.string.pay_waiting));
                RealPayActivity.this.finish();
                break;
            default:
                ToastUtils.showToast(context, getResources().getString(R.string.pay_fail));
                RealPayActivity.this.finish();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(weChatButton)) {
            // Clicks before the server has answered are ignored.
            if (payInfo != null) {
                // A type above 10 packs two channels into its digits. For 12, 12/10 is 1 and 12%10
                // is 2, so this button uses startWeChatPay and the Alipay button uses startAliPay.
                // For 34 neither digit matches, so the buttons use startDlWeChatPay and
                // startDlAliPay.
                if (payInfo.payType > 10) {
                    if (payInfo.payType / 10 == 2 || payInfo.payType % 10 == 2) {
                        startWeChatPay();
                    } else {
                        startDlWeChatPay();
                    }
                } else {
                    // Types 10 and below send this button to DLPay's WeChat channel but the Alipay
                    // button to the direct Alipay SDK.
                    startDlWeChatPay();
                }
            }
        } else if (view.equals(aliPayButton)) {
            if (payInfo != null) {
                if (payInfo.payType > 10) {
                    if (payInfo.payType / 10 == 1 || payInfo.payType % 10 == 1) {
                        startAliPay();
                    } else {
                        startDlAliPay();
                    }
                } else {
                    startAliPay();
                }
            }
        }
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

    /**
     * Gets the WeChat outcome: errCode 0 queues MSG_PAY_SUCCESS, -1 or a missing extra shows a
     * failure toast, -2 shows a cancel toast. None of these branches finishes the screen, and any
     * other code leaves the dialog showing. The receiver unregisters after any broadcast, so each
     * registration handles one result.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogL.d("RealPayActivity onReceive>>");
            int errCode = intent.getIntExtra("errCode", -1);
            LogL.d("RealPayActivity onReceive errCode>>" + errCode);
            if (errCode == 0) {
                payHandler.sendEmptyMessage(MSG_PAY_SUCCESS);
            } else if (errCode == -1) {
                ProgressDialogHelper.dismiss();
                ToastUtils.showToast(RealPayActivity.this.context, RealPayActivity.this.context.getResources().getString(R.string.pay_fail));
            } else if (errCode == -2) {
                ProgressDialogHelper.dismiss();
                ToastUtils.showToast(RealPayActivity.this.context, RealPayActivity.this.context.getResources().getString(R.string.pay_userCancel));
            }
            unregisterPayReceiver();
        }
    };

    private void registerPayReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        // The broadcast's action must equal this string for the receiver to get it.
        filter.addAction("taldalia.PaySuccess");
        broadcastManager.registerReceiver(payResultReceiver, filter);
    }

    private void unregisterPayReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(payResultReceiver);
    }

    private void startWeChatPay() {
        // Fetches the WeChat prepay fields for the current order from the server and builds a
        // PayReq from them.
        PayUtils.requestWeChatPayInfo(context, payInfo.orderNo, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                WXPayInfo wxPayInfo = (WXPayInfo) object;
                LogL.d("RealPayActivity startWeChatPay onSuccess>> " + wxPayInfo.appid);
                PayUtils.currentOrderNo = wxPayInfo.appid;
                wxApi = WXAPIFactory.createWXAPI(RealPayActivity.this, wxPayInfo.appid);
                wxApi.registerApp(wxPayInfo.appid);
                PayReq req = new PayReq();
                req.appId = wxPayInfo.appid;
                req.partnerId = wxPayInfo.partnerid;
                req.prepayId = wxPayInfo.prepayid;
                req.nonceStr = wxPayInfo.noncestr;
                req.timeStamp = wxPayInfo.timestamp;
                // "Sign=WXPay" is the fixed package value of the WeChat app-payment request.
                req.packageValue = "Sign=WXPay";
                req.sign = wxPayInfo.sign;
                LogL.d("RealPayActivity startWeChatPay req.appId>> " + req.appId);
                LogL.d("RealPayActivity startWeChatPay req.partnerId>> " + req.partnerId);
                LogL.d("RealPayActivity startWeChatPay req.prepayId>> " + req.prepayId);
                LogL.d("RealPayActivity startWeChatPay req.nonceStr>> " + req.nonceStr);
                LogL.d("RealPayActivity startWeChatPay req.timeStamp>> " + req.timeStamp);
                LogL.d("RealPayActivity startWeChatPay req.packageValue>> " + req.packageValue);
                LogL.d("RealPayActivity startWeChatPay req.sign>> " + req.sign);
                req.extData = "app data";
                // sendReq returns whether the request was handed to WeChat; only then are the
                // dialog and result receiver set up, and on false only a toast is shown and the
                // screen stays open.
                boolean res = wxApi.sendReq(req);
                LogL.d("RealPayActivity startWeChatPay res>> " + res);
                if (res) {
                    ProgressDialogHelper.show(context, getResources().getString(R.string.pay_paying), getResources().getString(R.string.pay_connecting), false, null);
                    // Registered after the request goes out; without it the result broadcast would
                    // go unheard and the dialog would stay up.
                    registerPayReceiver();
                } else {
                    ToastUtils.showMessage(context, context.getResources().getString(R.string.pay_fail));
                }
            }

            @Override
            public void onError(String error) {
                LogL.d("RealPayActivity startWeChatPay onError>> " + error);
                ToastUtils.showMessage(context, context.getResources().getString(R.string.pay_fail) + error);
            }
        });

    }

    /**
     * Static, holding the activity only weakly, so queued messages do not keep it alive; if it has
     * been collected, handleMessage does nothing.
     */
    private static class PayHandler extends Handler {
        private final WeakReference<RealPayActivity> activityRef;

        PayHandler(RealPayActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RealPayActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_PAY_INFO:
                        // Closes the dialog opened in startGetPayInfo before a channel starts.
                        ProgressDialogHelper.dismiss();
                        activity.handlePayInfoNew();
                        break;
                    case MSG_ALIPAY_RESULT:
                        activity.handleAliPayResult(msg);
                        break;
                    case MSG_CHANNEL_RESULT:
                        activity.handleChannelResult(msg);
                        break;
                    case MSG_PAY_SUCCESS:
                        // Closes the dialog opened once the WeChat request was sent, then checks
                        // the order state with the server.
                        ProgressDialogHelper.dismiss();
                        activity.getPayResult();
                        break;
                }
            }
        }
    }
}
