package com.taldalia.avatar.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.prefs.AppPrefs;

/**
 * Started by ApiResponse when the server answers -10006: the session has expired. Logs the user
 * out, tells them so and offers to log in again.
 */
public class AuthenFialQueryActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_authen_fail);
        setFinishOnTouchOutside(false);
        AtUserInfoActivity.logout(this, AppPrefs.getInstance());
        findViewById(R.id.user_authen_fail_login).setOnClickListener(this);
        findViewById(R.id.user_authen_fail_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_authen_fail_login) {
            AtActivityManager.userLogin(this);
        }
        finish();
    }
}
