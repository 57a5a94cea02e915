/*
 * Shows the signed-in user's account center: avatar, name, VIP state and, for non-VIP users,
 * price, recommendation counts and an optional discount entry. It renders from the cached user in
 * AppGlobals. It refreshes that cache from the detail endpoint, throttled by the shared
 * AppGlobals.lastCheckMillis timestamp, which refreshData zeroes to force a request. EventBus
 * events trigger refreshes or close the screen, so registration in onCreate is paired with
 * unregistration in onDestroy. Several buttons hand off through in-package broadcasts, explicit
 * class names or a reflective pay call. Without a cached user it starts login and finishes.
 */
package com.taldalia.avatar.user;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.AppUtils;
import base.utils.NetworkUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.models.User;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.LoginManager;
import com.taldalia.avatar.utils.ScreenLockManager;
import com.taldalia.avatar.utils.UserUrls;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AtUserCenterActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "UserCenterActivity";
    private TextView userNameView;
    private ImageView headPhotoView;
    private LinearLayout backLayout;
    private TextView headTitleView;
    private TextView priceView;
    private TextView recommendExplainTitleView;
    private TextView recommendedView;
    private View regExplainView;
    private View vipMemberBuyView;
    private View limitedTimeView;
    private View vipReductionBuyView;
    private View vipHeadView;
    /**
     * The User instance last rendered. refreshUserInfo compares it by reference, so views are
     * redrawn only when getCachedUser returns a different object.
     */
    private User currentUser = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no cached user, login starts and this screen finishes before any view setup,
        // EventBus registration or request.
        if (AppGlobals.getCachedUser() == null) {
            AtActivityManager.loginOpenUserCenter(this);
            finish();
        } else {
            NetworkUtils.initWindow(getWindow());
            setContentView(R.layout.acui_activity_user_center);
            initViews();
            // Lets onEventMainThread receive posted events; the matching unregister is in
            // onDestroy.
            EventBus.getDefault().register(this);
            loadUserInfo();
            ScreenLockManager.getInstance().addWindow(getWindow());
        }
    }

    private void initViews() {
        final User user = AppGlobals.getCachedUser();
        if (user == null) {
            finish();
            return;
        }
        backLayout = ((LinearLayout) findViewById(R.id.lyt_back));
        backLayout.setOnClickListener(this);

        headPhotoView = ((ImageView) findViewById(R.id.iv_head_photo));
        headPhotoView.setOnClickListener(this);

        userNameView = ((TextView) findViewById(R.id.tv_user_name));
        vipHeadView = findViewById(R.id.head_vip);
        headTitleView = (TextView) findViewById(R.id.head_title);
        regExplainView = findViewById(R.id.reg_explain);
        recommendExplainTitleView = (TextView) findViewById(R.id.recommend_explain_title);

        vipMemberBuyView = findViewById(R.id.vip_member_buy);
        limitedTimeView = findViewById(R.id.Limited_time_preferential);
        priceView = (TextView) findViewById(R.id.price);
        recommendedView = (TextView) findViewById(R.id.recommended);
        vipReductionBuyView = findViewById(R.id.vip_reduction_buy);
        vipReductionBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActions.routeToEvalState(AtUserCenterActivity.this);
            }
        });

        // Renders VIP state from the cache right away, before any network reply.
        updateVipView(user);
        //无限分身
        findViewById(R.id.infinte_fenshen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.taldalia.avater.action.gotoallmultiapp");
                // setPackage restricts the broadcast to receivers in this app's own package.
                intent.setPackage(AtUserCenterActivity.this.getPackageName());
                AtUserCenterActivity.this.sendBroadcast(intent);
                // the panel is the launcher's: the launcher comes to the front with it
                startActivity(new Intent().setClassName(AtUserCenterActivity.this,
                        "com.taldalia.avatarlauncher.Launcher"));
            }
        });
        //无限分身主题
        findViewById(R.id.member_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent().setClassName(AtUserCenterActivity.this,
                        "com.taldalia.avatar.activity.table.StartActivity");
                intent.putExtra("come_from", "from_center");
                // NEW_TASK places the theme screen in the task matching its affinity instead of
                // stacking it on this one's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        //确认付款
        findViewById(R.id.confirm_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user is the instance captured when initViews ran, so a later refreshed cache
                // does not change the g_sn sent here.
                startPayPage(AtUserCenterActivity.this, user.getG_sn());
            }
        });
        //桌面设置
        findViewById(R.id.desktopSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.taldalia.avater.action.gotoDesktopSetting");
                intent.setPackage(AtUserCenterActivity.this.getPackageName());
                AtUserCenterActivity.this.sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenLockManager.addLockScreenFlags(getWindow());

        // If the cache was cleared while paused, login starts and finish is requested. refreshData
        // still runs below, but with no user it neither sends a request nor touches the views.
        if (AppGlobals.getCachedUser() == null) {
            AtActivityManager.loginOpenUserCenter(this);
            finish();
        }

        refreshData();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops pending API requests registered under this activity; the detail request passes
        // this as its tag.
        AtApiUtils.dequeue(this);
        ScreenLockManager.getInstance().removeWindow(getWindow());
    }

    /**
     * Sends a request only when a user is cached and more than 1000 ms have passed since
     * lastCheckMillis. The timestamp is set before sending, so calls within the next second skip
     * the network. Example: after refreshData sets it to 0, the gap is the full current time, so a
     * request goes out. The cached user is rendered at once either way.
     */
    private void loadUserInfo() {
        boolean urgent = true;
        if (AppGlobals.getCachedUser() != null && (System.currentTimeMillis() - AppGlobals.lastCheckMillis) > 1000L) {
            AppGlobals.lastCheckMillis = System.currentTimeMillis();
            urgent = false;

            Map<String, String> params = new HashMap<>();
            params.put("userId", AppGlobals.getCachedUser().getId());
            AtApiUtils.postString(UserUrls.getDetailUrl(), params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    ApiResponse<User> apiResponse = new ApiResponse<>(response, new TypeToken<User>() {
                    });
                    // On success the fresh user is saved and redrawn. A failed reply or a network
                    // error leaves the cached data on screen.
                    if (apiResponse.getOk()) {
                        AppGlobals.saveUser(apiResponse.getData(), true);
                        refreshUserInfo(true);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, this);
        }

        refreshUserInfo(urgent);
    }

    /**
     * EventBus calls this on the main thread. Codes 20, 22 and 26 force a reload, 25 and 27 redraw
     * from the cache, and 23 closes the screen; other codes are ignored.
     */
    public void onEventMainThread(Event<Object> event) {
        if ((event.getRequestCode() == 20) || event.getRequestCode() == 22) {
            refreshData();
        } else if (event.getRequestCode() == 25) {
            refreshUserInfo(true);
        } else if (event.getRequestCode() == 23) {
            finish();
        } else if (event.getRequestCode() == 26) {
            refreshData();
        } else if (event.getRequestCode() == 27) {
            refreshUserInfo(true);
        }
    }

    private void refreshData() {
        // Zeroing the shared timestamp makes the throttle check in loadUserInfo pass.
        AppGlobals.lastCheckMillis = 0;
        loadUserInfo();
    }

    private void refreshUserInfo(boolean urgent) {
        User user = AppGlobals.getCachedUser();
        // Skips redraw when the cache still holds the same instance already shown.
        if (user != null && this.currentUser != user) {
            this.currentUser = user;
            headPhotoView.setBackgroundResource(R.drawable.acui_user_center_photo);
            //头像
            AppUtils.loadImage("user_head_img", headPhotoView, true);
            //昵称
            userNameView.setText(TextUtils.isEmpty(AppGlobals.getCachedUser().getNickname()) ? AppGlobals.getCachedUser().getName() : AppGlobals.getCachedUser().getNickname());
            updateVipView(user);
        }
    }

    private void onHeadPhotoClick() {
        if (AppGlobals.getCachedUser() != null) {
            AtActivityManager.userInfo(this);
        } else {
            LoginManager.login(this, 0, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back layout and head photo use this listener; the other buttons have their own.
        switch (v.getId()) {
            case R.id.lyt_back:
                finish();
                break;
            case R.id.iv_head_photo:
                onHeadPhotoClick();
                break;
        }
    }

    /**
     * Called from initViews and refreshUserInfo with a non-null user. VIP users see only the VIP
     * header. Others get the count, recommendation texts, price and buy views, and the discount
     * entry appears only when AppGlobals enables it.
     */
    private void updateVipView(User user) {
        if (user != null && user.isVip()) {
            vipHeadView.setVisibility(View.VISIBLE);
            headTitleView.setText(R.string.vip_member);
            regExplainView.setVisibility(View.GONE);
            vipMemberBuyView.setVisibility(View.GONE);
            limitedTimeView.setVisibility(View.GONE);
            vipReductionBuyView.setVisibility(View.GONE);
        } else {
            vipHeadView.setVisibility(View.GONE);
            headTitleView.setText(String.format(getString(R.string.no_vip_member_and_fenshen_num), user.getFsNum()));
            regExplainView.setVisibility(View.VISIBLE);
            recommendExplainTitleView.setText(String.format(getString(R.string.recommend_exlpain_title), user.getVipReco()));
            recommendedView.setText(String.format(getString(R.string.recommended_num), user.getRecoNum()));
            vipMemberBuyView.setVisibility(View.VISIBLE);
            limitedTimeView.setVisibility(View.VISIBLE);
            priceView.setText(user.getPrice());
            if (AppGlobals.isVipReductionEnabled()) {
                vipReductionBuyView.setVisibility(View.VISIBLE);
            } else {
                vipReductionBuyView.setVisibility(View.GONE);
            }
        }
    }

    private static void startPayPage(Context mContext, String g_sn) {
        try {
            Class utils = Class.forName("com.taldalia.avatarlauncher.multiapp.utils.PayUtilsForUsercenter");
            Method method = utils.getMethod("startPayPage", Context.class, String.class);
            // Invokes a static method, so the Class receiver is ignored. Lookup or call failures
            // are printed and the click does nothing.
            method.invoke(utils, mContext, g_sn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
