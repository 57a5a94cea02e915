/*
 * Shows the signed-in user's profile from AppGlobals' cached user and lets each field be edited in
 * place. Every editor writes its new value into the field's TextView first and then calls
 * updateUserInfo. That method sends all editable fields as read back from the views, and copies
 * them into the cached user only when the server accepts them. The head photo is picked and
 * cropped through PhotoPicker and uploaded as a multipart image, and the accepted bitmap is stored
 * under the "user_head_img" preference. Logging out asks the server, then clears the local session
 * through the static logout. showUserInfo runs on every resume, so the views are re-read from the
 * cache each time.
 */
package com.taldalia.avatar.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import base.utils.AppUtils;
import base.utils.NetworkUtils;
import base.utils.PhotoPicker;
import base.utils.StringUtils;
import base.utils.network.RequestManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.models.User;
import com.taldalia.avatar.prefs.AccountPrefs;
import com.taldalia.avatar.prefs.AppPrefs;
import com.taldalia.avatar.ui.DialogUtils;
import com.taldalia.avatar.ui.commonui.ActionBarLayout;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.MultipartImageRequest;
import com.taldalia.avatar.utils.UserUrls;
import com.taldalia.commonres.TaldaliaAlertDialog;
import com.taldalia.commonres.TaldaliaDatePicker;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 展示用户详细信息
 */
public class AtUserInfoActivity extends Activity implements View.OnClickListener {


    /**
     * Static and shared by every instance; used to queue the head-photo upload with the activity
     * as its tag.
     */
    private static RequestManager requestManager = RequestManager.getInstance();

    //region shared preferences
    private AppPrefs preferenceStore = AppPrefs.getInstance();
    private AccountPrefs accountPrefs = AccountPrefs.getInstance();
    //endregion

    private Button logoutButton;

    // region views
    //头像相关
    private View headPhotoLayout;
    private ImageView headPhotoImage;

    // 用户账号名
    private TextView accountText;

    // 昵称相关
    private View nicknameLayout;
    private TextView nicknameText;

    // 性别相关
    private View genderLayout;
    private TextView genderText;

    // 出生日期相关
    private View birthdayLayout;
    private TextView birthdayText;

    // 所在地相关
    private View regionLayout;
    private TextView regionText;

    // 邮箱相关
    private View emailLayout;
    private TextView emailText;

    // 手机相关
    private View phoneNumberLayout;
    private TextView phoneNumberText;
    private View phoneNumberDivider;
    private TextView unbindPhoneText;
    private ImageView thirdPartyIcon;
    private ImageView phoneNumberArrow;

    // 更新密码按钮
    private View modifyPasswordLayout;


    /**
     * Set in initViews and used both to open the picker and to forward activity results, so the
     * crop callback can fire.
     */
    private PhotoPicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The system UI flags lay the content out under the status bar; initViews then pads the
        // action bar by the status-bar height to make up for it.
        super.onCreate(savedInstanceState);

        NetworkUtils.initWindow(this.getWindow());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.acui_activity_user_info);
        //Stop showing the related app action bar
        getActionBar().hide();

        // Only wires views and listeners; field values are filled later by showUserInfo from
        // onResume.
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ActionBarLayout actionBar = (ActionBarLayout) findViewById(R.id.title_action_bar);
        actionBar.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.at_statusbar_height), 0, 0);
        actionBar.setTitleWithBack(getString(R.string.at_user_info), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftKeyboard(AtUserInfoActivity.this);
                finish();
            }
        });

        // Must exist before any activity result arrives, since onActivityResult does nothing when
        // it is null.
        imagePicker = PhotoPicker.getInstance(this);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);

        //初始化头像相关View
        headPhotoLayout = findViewById(R.id.lyt_head_photo);
        headPhotoLayout.setOnClickListener(this);
        headPhotoImage = (ImageView) findViewById(R.id.iv_head_photo);

        //初始化用户账号名称
        accountText = (TextView) findViewById(R.id.tv_account);

        //初始化昵称
        nicknameLayout = findViewById(R.id.lyt_nickname);
        nicknameLayout.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);

        //初始化性别
        genderLayout = findViewById(R.id.lyt_gender);
        genderLayout.setOnClickListener(this);
        genderText = (TextView) findViewById(R.id.tv_gender);

        //初始化出生年月
        birthdayLayout = findViewById(R.id.lyt_birthday);
        birthdayLayout.setOnClickListener(this);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);

        //初始化所在地
        regionLayout = findViewById(R.id.lyt_region);
        regionLayout.setOnClickListener(this);
        regionText = (TextView) findViewById(R.id.tv_region);

        //初始化邮箱
        emailLayout = findViewById(R.id.lyt_email);
        emailLayout.setOnClickListener(this);
        emailText = (TextView) findViewById(R.id.tv_email);

        // 初始化手机
        phoneNumberLayout = findViewById(R.id.lyt_phone_number);
        phoneNumberText = (TextView) findViewById(R.id.tv_phone_number);
        phoneNumberDivider = findViewById(R.id.liner_phone_number);
        thirdPartyIcon = (ImageView) findViewById(R.id.iv_third);
        unbindPhoneText = (TextView) findViewById(R.id.tv_unbind_phone);
        unbindPhoneText.setOnClickListener(this);
        phoneNumberArrow = (ImageView) findViewById(R.id.iv_phone_number_arrow);

        // 初始化密码修改按钮
        modifyPasswordLayout = findViewById(R.id.lyt_modify_password);
        modifyPasswordLayout.setOnClickListener(this);
    }

    /**
     * 用户登出
     */
    public static void logout(Context context, final AppPrefs preferencePreferences) {
        // Static so any screen can sign out. The session is cleared first, then the stored head
        // image is removed so the next account does not show it, and only then are the in-app
        // event and the broadcast sent.
        AppGlobals.clearUserSession();
        // the head photo is this user's: the next account must not show it
        AppPrefs.getInstance().removeSync("user_head_img");

        //发布当前用户已经登出的消息
        EventBus.getDefault().post(new Event<>(23));

        //发送广播通知相关页面
        Intent intent = new Intent("com.taldalia.avatar.action.logout");
        // Screens listening for "com.taldalia.avatar.action.logout" learn of the sign-out even
        // when they do not subscribe to EventBus.
        context.sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops requests tagged with this activity, including any update or head-photo request
        // still pending.
        AtApiUtils.dequeue(this);
    }

    /**
     * With no cached user it shows a not-logged-in toast and closes. Otherwise it fills every
     * field from the cache, overwriting any text left by an edit the server refused.
     */
    private void showUserInfo() {
        User user = AppGlobals.getCachedUser();

        if (user == null) {
            NetworkUtils.showToast(this, getString(R.string.error_no_login));
            finish();
        } else {
            // A stored head image is shown directly; only when none is stored is the user detail
            // fetched from the server.
            if (!StringUtils.isEmpty(preferenceStore.getValue("user_head_img"))) {
                AppUtils.loadImage("user_head_img", headPhotoImage, false);
            } else {
                loadHeadPhoto(false);
            }

            // Null cached values are shown as empty strings, and updateUserInfo later sends those
            // empty strings back as they are.
            nicknameText.setText(user.getNickname() == null ? "" : user.getNickname());
            genderText.setText(user.getGenderStr() == null ? "" : user.getGenderStr());
            birthdayText.setText(user.getBirthday() == null ? "" : user.getBirthday());
            regionText.setText(user.getCity() == null ? "" : user.getCity());
            emailText.setText(user.getEmail() == null ? "" : user.getEmail());
            phoneNumberText.setText(user.getMobile() == null ? "" : user.getMobile());
            // The third-party icon and the whole phone row, with its arrow and divider, are always
            // hidden here whatever the mobile number is.
            thirdPartyIcon.setVisibility(View.GONE);
            phoneNumberLayout.setVisibility(View.GONE);
            phoneNumberArrow.setVisibility(View.GONE);
            phoneNumberDivider.setVisibility(View.GONE);

            accountText.setText(user.getName() == null ? "" : user.getName());
        }
    }

    /**
     * 更新用户详细信息
     */
    private void updateUserInfo() {
        // With no cached user nothing is shown or sent. The cached instance is captured now and
        // changed only inside the success callback.
        final User originUser = AppGlobals.getCachedUser();
        if (originUser != null) {

            DialogUtils.showDialog(this, getString(R.string.at_user_info), getString(R.string.at_data_submiting), true, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AtApiUtils.dequeue(AtUserInfoActivity.this);
                }
            });
            // Builds a separate User from the views, so the request can fail without touching the
            // cached copy.
            User user = collectUserInfo();

            Map<String, String> params = new HashMap<>();
            params.put("nickname", user.getNickname());
            // Gender is an int on User, so it is turned into a decimal string; the other fields
            // are sent as the trimmed view text.
            params.put("gender", "" + user.getGender());
            params.put("birthday", user.getBirthday());
            params.put("city", user.getCity());
            params.put("email", user.getEmail());

            AtApiUtils.postString(UserUrls.getUpdateUrl(), params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                public void handleResponse(final JSONObject response) {
                    DialogUtils.dismissDialog();
                    final ApiResponse<String> apiResponse = new ApiResponse<String>(response, new TypeToken<String>() {
                    });

                    // On refusal the cached user is left unchanged, but the TextView keeps the new
                    // text until the next onResume runs showUserInfo and restores the cached
                    // value.
                    if (!apiResponse.ok) {
                        NetworkUtils.showToast(AtUserInfoActivity.this, apiResponse.getMsg());
                    } else {
                        NetworkUtils.showToast(AtUserInfoActivity.this, getString(R.string.at_user_info_update_success));
                        // Only now does the cached user take the view values, before
                        // AppGlobals.updateUser stores it and the event is posted.
                        fillUserFromViews(originUser);
                        AppGlobals.updateUser(originUser);

                        //发布用户信息已更新的消息
                        EventBus.getDefault().post(new Event<>(26));
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogUtils.dismissDialog();
                    NetworkUtils.showToast(AtUserInfoActivity.this, getString(R.string.error_network_timeout));
                }
            }, this);
        }
    }

    /**
     * Reads the trimmed text of each editable view. Gender goes through User.convertStrToGender,
     * the inverse of the string written by showGenderPicker.
     */
    private User collectUserInfo() {
        User user = new User();
        user.setNickname(nicknameText.getText().toString().trim());
        user.setGender(User.convertStrToGender(genderText.getText().toString().trim()));
        user.setBirthday(birthdayText.getText().toString().trim());
        user.setCity(regionText.getText().toString().trim());
        user.setEmail(emailText.getText().toString().trim());
        return user;
    }

    /**
     * Writes the same five fields as collectUserInfo, in place on the given user, so the cache
     * ends up matching what was sent.
     */
    private void fillUserFromViews(User user) {
        user.setNickname(nicknameText.getText().toString().trim());
        user.setGender(User.convertStrToGender(genderText.getText().toString().trim()));
        user.setBirthday(birthdayText.getText().toString().trim());
        user.setCity(regionText.getText().toString().trim());
        user.setEmail(emailText.getText().toString().trim());
    }

    /**
     * Shows a confirm dialog; only the confirm button sends the logout request, and cancel does
     * nothing.
     */
    public void confirmLogout() {
        AppUtils.hideSoftKeyboard(this);
        TaldaliaAlertDialog dialog = new TaldaliaAlertDialog(this);
        dialog.setContentLayout(2);

        dialog.setTitle(R.string.acui_tips);
        dialog.setMessage(R.string.at_logout_warn);

        dialog.getBuilder().setPositiveButton(R.string.acui_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //显示登出中窗口
                DialogUtils.showDialog(AtUserInfoActivity.this, getString(R.string.at_user_logout), getString(R.string.at_logouting), true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AtApiUtils.dequeue(this);
                    }
                });

                //请求登出
                AtApiUtils.postString(UserUrls.getLogoutUrl(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(final JSONObject response) {
                        DialogUtils.dismissDialog();
                        final ApiResponse<String> apiResponse = new ApiResponse<String>(response, new TypeToken<String>() {
                        });

                        if (!apiResponse.ok) {
                            NetworkUtils.showToast(AtUserInfoActivity.this, apiResponse.getMsg());
                        }
                        // Local logout and finish happen whether or not the server reported
                        // success; a refusal only adds a toast first.
                        logout(AtUserInfoActivity.this, preferenceStore);
                        finish();
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the user stays signed in and the screen stays open.
                        DialogUtils.dismissDialog();
                        NetworkUtils.showToast(AtUserInfoActivity.this, getString(R.string.error_network_timeout));
                    }
                }, this);
            }
        });
        dialog.getBuilder().setNegativeButton(R.string.acui_cancel, null);
        dialog.showAtBottom();
    }

    /**
     * Fetches the user detail for AppGlobals.getUserId. When it succeeds it caches the returned
     * head image and loads it into the view; on error nothing changes.
     */
    private void loadHeadPhoto(final boolean updateImageToCache) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppGlobals.getUserId());

        AtApiUtils.postString(UserUrls.getDetailUrl(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(final JSONObject response) {
                final ApiResponse<User> apiResponse = new ApiResponse<User>(response, new TypeToken<User>() {
                });

                if (apiResponse.getOk()) {
                    User user = apiResponse.getData();
                    if (updateImageToCache && !StringUtils.isEmpty(user.getHeadImgVirtualPath())) {
                    }
                    // The image is cached through AppGlobals first, then loaded from the
                    // "user_head_img" key that showUserInfo checks.
                    AppGlobals.cacheUserHeadImage(apiResponse.getData().getHeadImg());
                    AppUtils.loadImage("user_head_img", headPhotoImage, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, this);
    }

    /**
     * Static and shared by the nickname and email dialogs.
     */
    private static InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Matcher emojiMatcher = emoji.matcher(source);
            // A single match anywhere in the inserted text drops the whole insertion, so a paste
            // of "abc" holding one matching character inserts nothing.
            if (emojiMatcher.find()) {
                return "";
            }
            // Null tells the framework to keep the insertion as typed.
            return null;
        }

    };


    /**
     * Opens an editable dialog filled with the current nickname and the emoji filter attached.
     */
    private void showNicknameDialog() {
        InputFilter[] filters = {emojiFilter};
        final TaldaliaAlertDialog dialog = new TaldaliaAlertDialog(this);
        dialog.setContentLayout(3);
        dialog.setTitle(R.string.acui_update_nickname);
        dialog.getTextField().setHint(R.string.acui_input_nickname);
        dialog.getTextField().setText(nicknameText.getText());
        dialog.getTextField().setFilters(filters);
        // Puts the cursor after the existing text; skipped when the text is empty.
        if (nicknameText.getText().length() > 0) {
            dialog.getTextField().setSelection(nicknameText.getText().length());
        }

        dialog.getBuilder().setPositiveButton(R.string.acui_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String nickname = dialog.getTextField().getText().toString();

                // An empty entry is ignored: the view keeps its text and no request is sent.
                if (!TextUtils.isEmpty(nickname) && nicknameText != null) {
                    nicknameText.setText(nickname);
                    //更新数据
                    updateUserInfo();
                }
            }
        }).setNegativeButton(R.string.acui_cancel, null);
        dialog.showAtBottom();
    }

    /**
     * Same flow as the nickname dialog. The address is not checked beyond being non-empty and
     * passing the emoji filter.
     */
    private void showEmailDialog() {
        InputFilter[] filters = {emojiFilter};
        final TaldaliaAlertDialog dialog = new TaldaliaAlertDialog(this);
        dialog.setContentLayout(3);
        dialog.setTitle(R.string.acui_update_email);
        dialog.getTextField().setHint(R.string.acui_input_email);
        dialog.getTextField().setText(emailText.getText());
        dialog.getTextField().setFilters(filters);
        if (emailText.getText().length() > 0) {
            dialog.getTextField().setSelection(emailText.getText().length());
        }

        dialog.getBuilder().setPositiveButton(R.string.acui_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String email = dialog.getTextField().getText().toString();

                if (!TextUtils.isEmpty(email) && emailText != null) {
                    emailText.setText(email);
                    //更新数据
                    updateUserInfo();
                }
            }
        }).setNegativeButton(R.string.acui_cancel, null);
        dialog.showAtBottom();
    }

    /**
     * The picker starts at the shown birthday when it parses as yyyy-MM-dd, otherwise at the
     * default.
     */
    private void showBirthdayPicker() {
        String birthdayStr = birthdayText.getText().toString();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar months count from zero, so this is 1 January 1980, used when no birthday is
        // shown.
        Calendar defaultBirthday = new GregorianCalendar(1980, 0, 1);

        if (!TextUtils.isEmpty(birthdayStr)) {
            try {
                // Text such as "1992-07-15" moves the start date to that day; text that fails to
                // parse is only logged and the default stays.
                defaultBirthday.setTime(dateFormat.parse(birthdayStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        new TaldaliaDatePicker(this, new TaldaliaDatePicker.OnDateSetListener() {
            @Override
            public void onDateSet(Date date) {
                // Written back in the same yyyy-MM-dd format, so the next parse of this text
                // succeeds.
                birthdayText.setText(dateFormat.format(date.getTime()));
                //更新数据
                updateUserInfo();
            }
        }, new Date(defaultBirthday.getTimeInMillis())
        ).show();
    }

    /**
     * Offers the two gender items with the current one preselected; choosing an item updates the
     * view and posts at once.
     */
    private void showGenderPicker() {
        String genderStr = genderText.getText().toString();
        int selectedIndex = 0;

        if (!TextUtils.isEmpty(genderStr)) {
            // Gender values start at 1 while list indexes start at 0, so gender 2 preselects index
            // 1, the second item; empty text keeps index 0.
            selectedIndex = User.convertStrToGender(genderStr) - 1;
        }

        String[] genderItems = new String[]{getString(R.string.acui_male), getString(R.string.acui_female)};

        TaldaliaAlertDialog dialog = new TaldaliaAlertDialog(this);
        dialog.setContentLayout(6);
        dialog.getBuilder().setNegativeButton(R.string.acui_cancel, null);
        dialog.setTitle(R.string.acui_gender);
        dialog.setSingleChoiceItems(genderItems, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Adds 1 back to the index: tapping the first item, index 0, stores the string for
                // gender 1.
                genderText.setText(User.convertGenderToStr(which + 1));
                //更新数据
                updateUserInfo();
            }
        });
        dialog.showAtBottom();
    }

    /**
     * 打开省市列表
     */
    private void openRegionSelect() {
        Intent intent = new Intent(this, RegionSelectActivity.class);
        intent.putExtra("region", regionText.getText().toString());
        // 80 is the request code that onActivityResult matches, where result code 81 carries the
        // picked region in the "region" extra.
        startActivityForResult(intent, 80);
    }

    /**
     * 修改密码
     */
    private void openModifyPassword() {
        // Opened without waiting for a result.
        startActivity(new Intent(this, AtUserModifyPwdActivity.class));
    }


    /***
     * 请求头像
     */
    public void pickHeadPhoto() {
        // The crop result comes back through onActivityResult, which installs the upload callback.
        imagePicker.showPickerDialog();
    }


    //region onActivityResult 回溯处理图片、地址选择等
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (imagePicker != null) {

            // The crop callback is installed once, on the first result, and must be set before the
            // result is forwarded on the next call.
            if (imagePicker.getCallback() == null) {
                imagePicker.setCallback(new PhotoPicker.CropCallback() {
                    @Override
                    public void onCropped(final Bitmap bitmap) {
                        if (bitmap != null) {
                            DialogUtils.showDialog(AtUserInfoActivity.this, getString(R.string.at_user_photo), getString(R.string.at_data_submiting), true, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    AtApiUtils.dequeue(AtUserInfoActivity.this);
                                }
                            });

                            //请求服务端
                            MultipartImageRequest request = new MultipartImageRequest(UserUrls.getHeadImgUrl(), new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    handleResponse(response);
                                }

                                public void handleResponse(final JSONObject response) {
                                    DialogUtils.dismissDialog();
                                    final ApiResponse<User> apiResponse = new ApiResponse<User>(response, new TypeToken<User>() {
                                    });

                                    if (!apiResponse.ok) {
                                        NetworkUtils.showToast(AtUserInfoActivity.this, apiResponse.getMsg());
                                    } else {
                                        // Only after the server accepts the upload are the cropped
                                        // bitmap's JPEG bytes stored under "user_head_img" and
                                        // shown, so a failed upload keeps the old photo.
                                        preferenceStore.putStringAsync("user_head_img", AppUtils.bitmapToBytes(bitmap, Bitmap.CompressFormat.JPEG));
                                        AppUtils.loadImage("user_head_img", headPhotoImage, true);

                                        //发布相应消息
                                        EventBus.getDefault().post(new Event<>(25));
                                    }
                                }

                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    DialogUtils.dismissDialog();
                                    NetworkUtils.showToast(AtUserInfoActivity.this, getString(R.string.error_network_timeout));
                                }
                            }, bitmap);

                            // Tagged with this activity, so dismissing the progress dialog or
                            // onDestroy dequeues it.
                            requestManager.addRequestByTag(request, AtUserInfoActivity.this);
                        }
                    }
                });
            }
            // Every result is forwarded, so the picker can handle its own request codes before the
            // region case below is checked.
            imagePicker.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
                case 80:
                    switch (resultCode) {
                        // Only result 81 from the region screen is handled; any other result code
                        // leaves the region unchanged.
                        case 81:
                            final String regionName = data.getStringExtra("region");
                            Thread delThread;
                            delThread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // Runs on a background thread for the 0.5 s wait; the view
                                        // update and request go back to the UI thread, since views
                                        // may only be touched there.
                                        sleep(500); //延迟0.5秒
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                regionText.setText(regionName);
                                                updateUserInfo();
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            delThread.start();
                            break;
                        default:

                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }
    // endregion

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes every field from the cached user on each resume, including on return from the
        // region and password screens.
        showUserInfo();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when leaving so it does not stay over the next screen.
        AppUtils.hideSoftKeyboard(this);
        MobclickAgent.onPause(this);
    }

    /**
     * Dispatches by view id; a tap on a registered view whose id matches no branch does nothing.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_logout) {
            confirmLogout();
        } else if (viewId == R.id.lyt_head_photo) {
            pickHeadPhoto();
        } else if (viewId == R.id.lyt_nickname) {
            showNicknameDialog();
        } else if (viewId == R.id.lyt_gender) {
            showGenderPicker();
        } else if (viewId == R.id.lyt_birthday) {
            showBirthdayPicker();
        } else if (viewId == R.id.lyt_region) {
            openRegionSelect();
        } else if (viewId == R.id.lyt_email) {
            showEmailDialog();
        } else if (viewId == R.id.lyt_modify_password) {
            openModifyPassword();
        }
    }

}
