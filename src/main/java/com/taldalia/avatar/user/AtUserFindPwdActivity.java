/*
 * Runs the forgotten-password reset: the user gives a phone number, a dynamic code and a new
 * password, and the reset is posted to the server. Nothing is built until two gates pass in order:
 * the consent prompt from AtController, then the READ_SMS permission. Only after both does
 * initViews wire up the form and submit button. submit validates the form, shows a progress dialog
 * and posts the request, which is tagged with this activity so that dismissing the dialog or
 * destroying the screen dequeues it. The result dialog closes the screen only on success.
 */
package com.taldalia.avatar.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;

import base.utils.AppUtils;
import base.utils.HashUtils;
import base.utils.NetworkUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AtController;
import com.taldalia.avatar.R;
import com.taldalia.avatar.ui.DialogUtils;
import com.taldalia.avatar.ui.commonui.ActionBarLayout;
import com.taldalia.avatar.ui.commonui.FindPasswordDynamicCodeLayout;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.UserUrls;
import com.taldalia.commonres.TaldaliaAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class AtUserFindPwdActivity extends Activity {
    /**
     * Assigned only in initViews, so this and submitButton stay null until consent and the
     * permission are both granted.
     */
    private FindPasswordDynamicCodeLayout formLayout;
    private Button submitButton;
    /**
     * Read from the launching intent in initViews; until initViews runs it is null, and onResume
     * then treats the screen as not coming from the wizard.
     */
    private String comeFrom;
    /**
     * Kept so onResume adds the pre-draw listener only once, however many times the screen
     * resumes.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * Public and static so other code can check the same list through getMissingPermissions
     * without an instance.
     */
    public static final String[] requiredPermissions = new String[]{android.Manifest.permission.READ_SMS};

    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it and re-checks
     * the permissions instead.
     */
    private static final int permissionRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NetworkUtils.initWindow(AtUserFindPwdActivity.this.getWindow());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.acui_activity_user_find_password);
        // Consent already given goes straight to the permission check; otherwise the check waits
        // for the prompt's confirm button.
        if (AtController.isAgreedPrompt()) {
            checkPermissions();
        } else {
            // the consent prompt first, as the sign-in screen asks it
            AtController.showPromptDialog(this, new AtController.PromptDialogClickListener() {
                @Override
                public void onClickConfirm() {
                    checkPermissions();
                }

                @Override
                public void onClickReject() {
                    // Rejecting consent closes the screen before any view is wired up.
                    finish();
                }
            });
        }
    }

    /**
     * Must run only after checkPermissions or onRequestPermissionsResult finds nothing missing,
     * because every later handler uses the fields set here.
     */
    private void initViews() {
        //Stop showing the related app action bar
        getActionBar().hide();

        //Initailize action bar
        ActionBarLayout actionBar = (ActionBarLayout) findViewById(R.id.title_action_bar);
        // The window was set to lay out fullscreen in onCreate, so the bar is pushed down by the
        // status-bar height to keep its title clear of the status bar.
        actionBar.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.at_statusbar_height), 0, 0);
        actionBar.setTitleWithBack(getString(R.string.acui_find_password), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftKeyboard(AtUserFindPwdActivity.this);
                finish();
            }
        });
        formLayout = (FindPasswordDynamicCodeLayout) findViewById(R.id.lyt_find_password);

        submitButton = (Button) findViewById(R.id.btn_completed);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftKeyboard(AtUserFindPwdActivity.this);
                submit();
            }
        });

        //获取来源
        comeFrom = getIntent().getStringExtra("come_from");

        // A touch outside the window does not finish the activity.
        setFinishOnTouchOutside(false);
    }

    /**
     * With any permission missing it only asks for it and returns; initViews then runs from
     * onRequestPermissionsResult, not from here.
     */
    private void checkPermissions() {
        String[] permissions = getMissingPermissions(this);
        if (permissions.length != 0) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
            return;
        }

        initViews();
    }

    /**
     * The grantResults array is ignored: the permissions are checked again. An empty missing list
     * builds the views; anything still missing, such as a denied READ_SMS, closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String[] permissionsDenined = getMissingPermissions(this);
        if (permissionsDenined.length == 0) {
            //Granted!
            initViews();
        } else {
            finish();
        }
    }

    /**
     * Keeps the order of requiredPermissions and returns an empty array, never null, when every
     * permission is granted, so callers test length against zero.
     */
    public static String[] getMissingPermissions(Context context) {
        List<String> missions = new ArrayList<String>();
        for (String permission : requiredPermissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missions.add(permission);
            }
        }
        String[] permissions = new String[missions.size()];
        missions.toArray(permissions);
        return permissions;
    }

    /**
     * Reads the three fields fresh on each tap, so repeated taps send whatever is typed at that
     * moment.
     */
    public void submit() {
        final String phoneNumber = formLayout.getPhoneNumber();
        String verifyCode = formLayout.getDynamicCode();
        String password = formLayout.getPassword();

        // Nothing is sent and no dialog appears when validateInput rejects the values.
        if (formLayout.validateInput(phoneNumber, verifyCode, password)) {
            // The cancelable progress dialog doubles as a cancel control: dismissing it dequeues
            // this activity's requests, so a late response is dropped.
            DialogUtils.showDialog(this, getString(R.string.acui_find_password), getString(R.string.at_data_submiting), true, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AtApiUtils.dequeue(AtUserFindPwdActivity.this);
                }
            });

            Map<String, String> params = new HashMap<>();
            params.put("mobile", phoneNumber);
            params.put("code", verifyCode);
            // The new password is sent hashed through HashUtils.md5Utf8, never as typed; the phone
            // number and code go as entered.
            params.put("password", HashUtils.md5Utf8(password));

            // The final argument tags the request with this activity, the same object handed to
            // AtApiUtils.dequeue.
            AtApiUtils.postString(UserUrls.getResetPasswordUrl(), params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                public void handleResponse(final JSONObject response) {
                    DialogUtils.dismissDialog();
                    final ApiResponse<String> apiResponse = new ApiResponse<String>(response, new TypeToken<String>() {
                    });

                    // On a server refusal the server's message is shown and the screen stays open
                    // so the user can correct the form.
                    if (!apiResponse.ok) {
                        showResultDialog(apiResponse.getMsg(), false);
                    } else {
                        showResultDialog(getString(R.string.acui_find_password_success_message), true);
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogUtils.dismissDialog();
                    // On a network error only a toast is shown; the form keeps its values for
                    // another try.
                    NetworkUtils.showToast(AtUserFindPwdActivity.this, getString(R.string.error_network_timeout));
                }
            }, this);
        }
    }

    /**
     * The flag decides what confirm does: true finishes the activity after a successful reset,
     * false just dismisses the dialog.
     */
    private void showResultDialog(String title, final boolean closeActivity) {
        TaldaliaAlertDialog dialog = new TaldaliaAlertDialog(this);
        dialog.setContentLayout(2);
        dialog.getBuilder().setPositiveButton(R.string.acui_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (closeActivity) {
                    finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.setTitle(R.string.acui_tips);
        dialog.setMessage(title);
        dialog.showAtBottom();
    }

    /**
     * 输入框获得焦点时始终显示软键盘
     */
    private void adjustSoftInput(View v, boolean hasFocus) {
        if (hasFocus) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dequeues any request still tagged with this activity, so no response callback touches a
        // destroyed screen.
        AtApiUtils.dequeue(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        //From the wizard: keep the navigation bar hidden, reapplied before every draw
        if (comeFrom != null && comeFrom.equals("wizard")) {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // The listener is created and added once; later resumes only reapply the flags
            // directly.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        // Returning true lets the draw go ahead; the listener only resets the
                        // system UI flags before it.
                        return true;
                    }
                };
                decorView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }

        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
