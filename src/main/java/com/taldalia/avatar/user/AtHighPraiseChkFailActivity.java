/*
 * Shows the reason a submission was not accepted and lets the user send a new one. All shown data
 * comes from the serializable UserEvalVipReduction extra read in initViews. Resubmitting opens the
 * submit screen through AtActivityManager and then finishes this one.
 */
package com.taldalia.avatar.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import base.utils.NetworkUtils;

import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.UserEvalVipReduction;
import com.umeng.analytics.MobclickAgent;

public class AtHighPraiseChkFailActivity extends Activity {
    /**
     * Kept as a field, but read only inside initViews.
     */
    private UserEvalVipReduction evalVipReduction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.initWindow(getWindow());
        setContentView(R.layout.activity_high_praise_chk_fail);
        initViews();
    }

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
        evalVipReduction = (UserEvalVipReduction) getIntent().getSerializableExtra("UserEvalVipReduction");
        // A missing extra closes the screen at once. finish() does not end onCreate early, so the
        // layout is still set but no listener is attached.
        if (evalVipReduction == null) {
            finish();
        } else {
            TextView textView = (TextView) findViewById(R.id.TitleText);
            textView.setText(getString(R.string.good_preferential));
            ImageView back = (ImageView) findViewById(R.id.TitleBackIcon);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AtHighPraiseChkFailActivity.this.finish();
                }
            });

            TextView errCauseTxt = (TextView) findViewById(R.id.errCauseTxt);
            // TextView shows an empty line if reason is null.
            errCauseTxt.setText(evalVipReduction.reason);

            Button reSubmitBtn = (Button) findViewById(R.id.reSubmitBtn);
            reSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The submit screen starts from here and this one closes, so it is not left
                    // underneath in the back stack.
                    AtActivityManager.highPraiseSubmitActivity(AtHighPraiseChkFailActivity.this);
                    AtHighPraiseChkFailActivity.this.finish();
                }
            });
        }
    }
}
