/*
 * Shows an accepted submission and the discounted purchase it unlocks. The serializable
 * UserEvalVipReduction extra supplies the purchase button's label from title and the goods code
 * g_sn that is handed to the payment page. That page is reached by loading a class by name at run
 * time and calling its static method through reflection. A missing class or method shows up only
 * as a printed stack trace, and the click then does nothing.
 */
package com.taldalia.avatar.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import base.utils.NetworkUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.models.UserEvalVipReduction;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

public class AtHighPraiseChkSuccessActivity extends Activity {
    private UserEvalVipReduction evalVipReduction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.initWindow(getWindow());
        setContentView(R.layout.activity_high_praise_chk_success);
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
        // Without the extra the screen closes at once and no views are wired.
        if (evalVipReduction == null) {
            finish();
        } else {
            TextView textView = (TextView) findViewById(R.id.TitleText);
            textView.setText(getString(R.string.good_preferential));
            ImageView back = (ImageView) findViewById(R.id.TitleBackIcon);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AtHighPraiseChkSuccessActivity.this.finish();
                }
            });

            Button purchaseBtn = (Button) findViewById(R.id.purchaseBtn);
            purchaseBtn.setText(evalVipReduction.title);
            purchaseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // g_sn is read from the field when the button is pressed, not when the
                    // listener is created.
                    startPayPage(AtHighPraiseChkSuccessActivity.this, evalVipReduction.g_sn);
                }
            });
        }
    }

    private static void startPayPage(Context mContext, String g_sn) {
        try {
            Class utils = Class.forName("com.taldalia.avatarlauncher.multiapp.utils.PayUtilsForVipReduction");
            Method method = utils.getMethod("startPayPage", Context.class, String.class);
            // startPayPage is static, so invoke ignores the receiver argument. Reflection lookup
            // failures and any exception thrown inside the target, which arrives wrapped as
            // InvocationTargetException, all land in the catch.
            method.invoke(utils, mContext, g_sn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
