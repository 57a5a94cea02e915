/*
 * Placeholder shown when there is no network, with a retry area and a settings area. Tapping retry
 * checks connectivity: with a network available, the registered RetryListener is called. Otherwise
 * the tip text switches to a retry message, and a handler message posted one second later puts the
 * no-network tip back. The settings area opens the system settings screen.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.NetworkUtils;

import com.taldalia.avatar.R;

public class NoNetworkView extends LinearLayout {
    private Context context;
    private RetryListener retryListener;
    private LinearLayout retryLayout, setNetworkLayout;
    private TextView networkTipView;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this view. Its one handled message code, 100, resets the tip text.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    networkTipView.setText(getResources().getString(R.string.no_network_tip));
                    break;
            }
        }
    };

    public interface  RetryListener {
        public void retry();
    };

	public NoNetworkView(Context context) {
		super(context);
		initView(context);
	}

    public NoNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoNetworkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

	private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_no_network, this);
        retryLayout = (LinearLayout) findViewById(R.id.RetryLayout);
        setNetworkLayout = (LinearLayout) findViewById(R.id.SetNetworkLayout);
        networkTipView = (TextView) findViewById(R.id.tv_network);

        retryLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With a network but no listener set, the tap does nothing.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (retryListener != null) {
                        retryListener.retry();
                    }
                } else {
                    networkTipView.setText(getResources().getString(R.string.retry_network_tip));
                    // Repeated taps each queue one delayed reset, and each reset sets the same tip
                    // text again.
                    handler.sendEmptyMessageDelayed(100,1000);
                }
            }
        });
        setNetworkLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // ACTION_SETTINGS opens the general system settings page, started from the view's
                // context.
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                context.startActivity(intent);

            }
        });
    }

    /** 设置网络重连接监听 */
    public void setOnRetryListener(RetryListener listener) {
        this.retryListener = listener;
    }
}
