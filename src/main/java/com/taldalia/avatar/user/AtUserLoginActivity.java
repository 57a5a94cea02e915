/*
 * Loads the stored login history into the phone field's suggestions and fills in the most recent
 * number. login and register check their input and then pass to send, which posts the request. A
 * successful answer goes to signIn, which saves the user and token, moves the number to the front
 * of the history, broadcasts, posts the bus event and closes. The signedIn flag links signIn to
 * onDestroy: any exit before it is set is reported as a cancel.
 */
package com.taldalia.avatar.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import base.utils.AppUtils;
import base.utils.HashUtils;
import base.utils.NetworkUtils;
import base.utils.StringUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.AtController;
import com.taldalia.avatar.R;
import com.taldalia.avatar.account.AccountStorage;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.models.LoginHistoryModel;
import com.taldalia.avatar.models.User;
import com.taldalia.avatar.prefs.AccountPrefs;
import com.taldalia.avatar.search.LoginHistoryAdapter;
import com.taldalia.avatar.ui.commonui.ActionBarLayout;
import com.taldalia.avatar.ui.commonui.UserRegisterDynamicCodeLayout;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.UserUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign in with phone and password (the accounts used before are offered from the login history),
 * or register with the SMS code. A signed-in user is kept where the app reads it (AppGlobals and
 * the account store) and the broadcast com.taldalia.avatar.action.login (.reg after registering)
 * is sent with bus event 20 (22); leaving without signing in sends .login_cancel and event 24.
 * Extra "openUserCenter" opens the user centre afterwards; "come_from" is handed on. Before
 * consent it asks the consent prompt first and closes when it is refused.
 */
public class AtUserLoginActivity extends Activity implements View.OnClickListener {

    /** Told when an account is deleted from the login history list. */
    public interface LoginHistoryListener {
        void onLoginHistoryRemoved(LoginHistoryModel model);
    }

    private AutoCompleteTextView phoneEdit;
    private TextView passwordEdit;
    private TextView errorText;
    private View loginLayout;
    private View registerLayout;
    private UserRegisterDynamicCodeLayout registerForm;
    /**
     * Most recent account first; read once in onCreate and written back whole by saveHistory after
     * each change.
     */
    private ArrayList<LoginHistoryModel> history;
    /**
     * Set only in signIn, just before finish, so onDestroy can tell a sign-in from a cancel.
     */
    private boolean signedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acui_activity_user_login);
        ActionBarLayout actionBar = (ActionBarLayout) findViewById(R.id.title_action_bar);
        // The back arrow goes through onBackPressed, so from the register form it returns to the
        // login form instead of closing the screen.
        actionBar.setTitleWithBack(getString(R.string.user_login), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loginLayout = findViewById(R.id.lyt_login);
        registerLayout = findViewById(R.id.lyt_register);
        registerForm = (UserRegisterDynamicCodeLayout) findViewById(R.id.lyt_register_form);
        phoneEdit = (AutoCompleteTextView) findViewById(R.id.et_login_phone);
        passwordEdit = (TextView) findViewById(R.id.et_login_password);
        errorText = (TextView) findViewById(R.id.tv_login_error);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);

        history = loadHistory();
        // The adapter gets its own copy, so changes to history here do not alter the adapter's
        // list object.
        LoginHistoryAdapter adapter = new LoginHistoryAdapter(new ArrayList<>(history), this);
        adapter.setOnRemoveListener(new LoginHistoryListener() {
            @Override
            public void onLoginHistoryRemoved(LoginHistoryModel model) {
                // Removes every entry with this number and saves at once, so the deletion outlasts
                // the screen.
                removeFromHistory(model.getMobile());
                saveHistory();
            }
        });
        phoneEdit.setAdapter(adapter);
        if (!history.isEmpty()) {
            // Index 0 is the last account to sign in, because signIn puts each new sign-in at the
            // front.
            phoneEdit.setText(history.get(0).getMobile());
        }
        // the consent prompt first, as the app's other screens ask it: its requests go out only then
        if (!AtController.isAgreedPrompt()) {
            AtController.showPromptDialog(this, new AtController.PromptDialogClickListener() {
                @Override
                public void onClickConfirm() {
                }

                @Override
                public void onClickReject() {
                    // Refusing closes the screen without a sign-in, so onDestroy sends
                    // login_cancel and event 24; confirming leaves the screen as it is.
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            AppUtils.hideSoftKeyboard(this);
            login();
        } else if (id == R.id.btn_register) {
            AppUtils.hideSoftKeyboard(this);
            register();
        } else if (id == R.id.tv_register) {
            showRegister(true);
        } else if (id == R.id.tv_forget_password) {
            // The login screen stays open under the reset screen, and come_from is passed on
            // unchanged.
            startActivity(new Intent(this, AtUserFindPwdActivity.class)
                    .putExtra("come_from", getIntent().getStringExtra("come_from")));
        }
    }

    private void showRegister(boolean register) {
        loginLayout.setVisibility(register ? View.GONE : View.VISIBLE);
        registerLayout.setVisibility(register ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back from the register form only switches back to the login form. Only back from the
        // login form leaves the screen, and that counts as a cancel in onDestroy.
        if (registerLayout.getVisibility() == View.VISIBLE) {
            showRegister(false);
        } else {
            super.onBackPressed();
        }
    }

    private void login() {
        // The phone number is trimmed but the password is not, so spaces in the password count.
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // The checks run in order: the first failure shows its message and nothing is sent.
        if (!StringUtils.isMobileNumber(phone)) {
            errorText.setText(R.string.acui_error_invalid_phone_number);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            errorText.setText(R.string.error_invalid_password);
            return;
        }
        // Clears the message of an earlier failed try before the new request goes out.
        errorText.setText(null);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // Only the HashUtils.md5Utf8 digest is sent; the typed password never goes into the
        // parameters.
        params.put("password", HashUtils.md5Utf8(password));
        send(UserUrls.getLoginUrl(), params, "com.taldalia.avatar.action.login", 20);
    }

    private void register() {
        String phone = registerForm.getPhoneNumber();
        String code = registerForm.getDynamicCode();
        String password = registerForm.getPassword();
        String referrer = registerForm.getRcPhoneNumber();
        // Nothing is sent unless the form's own check passes and the agreement box is checked;
        // this method shows no message of its own.
        if (!registerForm.validateInput(phone, code, password, referrer)
                || !registerForm.isAgreementChecked()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", code);
        params.put("password", HashUtils.md5Utf8(password));
        params.put("rcMobile", referrer);
        send(UserUrls.getRegUrl(), params, "com.taldalia.avatar.action.reg", 22);
    }

    /** Posts the sign-in or registration; the answer's user signs in, its error is shown. */
    private void send(String url, Map<String, String> params, final String action,
                      final int event) {
        // The activity is the request's tag, the same one onDestroy hands to AtApiUtils.dequeue.
        AtApiUtils.postString(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ApiResponse<User> apiResponse = new ApiResponse<>(response, new TypeToken<User>() {
                });
                // Success needs both the ok flag and a user. An ok answer without data takes the
                // error branch and shows its message.
                if (apiResponse.getOk() && apiResponse.getData() != null) {
                    signIn(apiResponse.getData(), action, event);
                } else {
                    errorText.setText(apiResponse.getMsg());
                    NetworkUtils.showToast(AtUserLoginActivity.this, apiResponse.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error gets the same timeout toast, and the error line keeps its old
                // text.
                NetworkUtils.showToast(AtUserLoginActivity.this,
                        getString(R.string.error_network_timeout));
            }
        }, this);
    }

    private void signIn(User user, String action, int event) {
        // User and token are saved before notifyListeners runs, so anything reacting to the
        // broadcast or event can already read them.
        AppGlobals.saveUser(user, true);
        AccountStorage.saveToken(this, user.getId());
        // Removing the number first keeps each number once. For example, history [A, B, C] with B
        // signing in becomes [B, A, C].
        removeFromHistory(user.getMobile());
        history.add(0, new LoginHistoryModel(user.getMobile()));
        saveHistory();
        AccountPrefs.getInstance().markFirstLogin();
        // Must be set before finish; otherwise onDestroy would also report a cancel after a
        // sign-in.
        signedIn = true;
        notifyListeners(action, event);
        // The user centre is started before this screen finishes.
        if (getIntent().getBooleanExtra("openUserCenter", false)) {
            AtActivityManager.userCenter(this);
        }
        finish();
    }

    private void notifyListeners(String action, int event) {
        // setPackage limits the broadcast to receivers inside this app.
        Intent intent = new Intent(action).setPackage(getPackageName());
        String comeFrom = getIntent().getStringExtra("come_from");
        if (comeFrom != null) {
            intent.putExtra("come_from", comeFrom);
        }
        sendBroadcast(intent);
        // The event carries only its code, with no target.
        de.greenrobot.event.EventBus.getDefault().post(new Event<Object>(event));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen's pending requests by the tag that send and login gave them.
        AtApiUtils.dequeue(this);
        if (!signedIn) {
            notifyListeners("com.taldalia.avatar.action.login_cancel", 24);
        }
    }

    private ArrayList<LoginHistoryModel> loadHistory() {
        String json = AccountPrefs.getInstance().getValue(AccountPrefs.LOGIN_HISTORY_KEY);
        ArrayList<LoginHistoryModel> list = null;
        if (!TextUtils.isEmpty(json)) {
            // An absent or empty stored value, or a parse that gives null, results in an empty
            // list.
            list = new Gson().fromJson(json, new TypeToken<ArrayList<LoginHistoryModel>>() {
            }.getType());
        }
        return list != null ? list : new ArrayList<LoginHistoryModel>();
    }

    private void removeFromHistory(String mobile) {
        // Walks backwards so that a removal does not shift an unvisited entry into the index just
        // checked.
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).getMobile().equals(mobile)) {
                history.remove(i);
            }
        }
    }

    private void saveHistory() {
        AccountPrefs.getInstance().putString(AccountPrefs.LOGIN_HISTORY_KEY,
                new Gson().toJson(history), true);
    }
}
