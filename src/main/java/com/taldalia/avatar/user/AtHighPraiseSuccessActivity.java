package com.taldalia.avatar.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.utils.NetworkUtils;

import com.taldalia.avatar.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Screen with only the shared title and a back arrow that finishes it. Nothing is read from the
 * intent.
 */
public class AtHighPraiseSuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.initWindow(getWindow());
        setContentView(R.layout.activity_high_praise_success);
        initViews();
    }

    /**
     * Umeng page timing needs onResume and onPause paired. Dropping either one skews the session
     * statistics for this page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        TextView textView = (TextView) findViewById(R.id.TitleText);
        textView.setText(getString(R.string.good_preferential));
        ImageView back = (ImageView) findViewById(R.id.TitleBackIcon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AtHighPraiseSuccessActivity.this.finish();
            }
        });
    }
}
