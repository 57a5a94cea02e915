/*
 * Sends the old and new password, both hashed, to the server's password-update URL when confirm is
 * tapped. The screen closes only after the server accepts the change; a refusal shows the server's
 * message and keeps the screen open for another try. Pending requests are tied to the activity and
 * dropped in onDestroy.
 */
package com.taldalia.avatar.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import base.utils.HashUtils;
import base.utils.NetworkUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.R;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.UserUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Changes the signed-in user's password (started from AtUserInfoActivity); both passwords are
 * sent as MD5 hashes, as the password reset does.
 */
public class AtUserModifyPwdActivity extends Activity implements View.OnClickListener {

    private EditText oldPassword;
    private EditText newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_modify_pwd);
        setTitle(R.string.user_modify_password);
        oldPassword = (EditText) findViewById(R.id.user_old_password);
        newPassword = (EditText) findViewById(R.id.user_new_password);
        findViewById(R.id.user_modify_pwd_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String oldValue = oldPassword.getText().toString();
        String newValue = newPassword.getText().toString();
        // If either field is empty, nothing is sent and no message is shown.
        if (TextUtils.isEmpty(oldValue) || TextUtils.isEmpty(newValue)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The old password is hashed the same way as the new one, so the server compares digests.
        params.put("oldPassword", HashUtils.md5Utf8(oldValue));
        params.put("password", HashUtils.md5Utf8(newValue));
        // The activity is the request's tag, which onDestroy passes to AtApiUtils.dequeue.
        AtApiUtils.postString(UserUrls.getUpdatePasswordUrl(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ApiResponse<String> apiResponse = new ApiResponse<String>(response, new TypeToken<String>() {
                });
                // Reads the ok field directly; on refusal the fields keep their text so the user
                // can correct them.
                if (!apiResponse.ok) {
                    NetworkUtils.showToast(AtUserModifyPwdActivity.this, apiResponse.getMsg());
                } else {
                    NetworkUtils.showToast(AtUserModifyPwdActivity.this, getString(R.string.user_password_changed));
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error is shown as the timeout message.
                NetworkUtils.showToast(AtUserModifyPwdActivity.this, getString(R.string.error_network_timeout));
            }
        }, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AtApiUtils.dequeue(this);
    }
}
