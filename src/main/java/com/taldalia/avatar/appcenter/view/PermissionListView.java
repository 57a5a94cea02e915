/*
 * Builds a permission row with a title and a state text. Tapping the trigger opens a bottom popup
 * with three choices. Picking one writes the matching string into the state text and dismisses the
 * popup. While the popup is open, the hosting activity's window is dimmed to alpha 0.2, and the
 * dismiss listener restores it to 1.0. The context must therefore be an `Activity`.
 */
package com.taldalia.avatar.appcenter.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class PermissionListView extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView stateView;
    private LinearLayout popupTrigger;
    private PopupWindow popupWindow;

    private Context context;

    /**
     * `inflate` with this view as root attaches the layout and returns the root, so the anchor is
     * this view itself.
     */
    private View anchorView;

    public PermissionListView(Context context) {
        super(context);
        initView(context);
    }

    public PermissionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PermissionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        anchorView = inflate(context, R.layout.view_install_permission_item, this);
        titleView = (TextView) findViewById(R.id.tv_permission_title);
        stateView = (TextView) findViewById(R.id.tv_permission_state);
        popupTrigger = (LinearLayout) findViewById(R.id.btn_popupwindow);
        popupTrigger.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    private void showPopup() {
        // A new popup is built on every tap, and the field always refers to the latest one, which
        // `onClick` dismisses.
        View layout = LayoutInflater.from(context).inflate(R.layout.view_popupwindow_permission, null);
        // It is full width with its height taken from a dimension resource. The last argument
        // makes it focusable, so it receives the key events that close it.
        popupWindow = new PopupWindow(layout, FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.permission_popwindow_height), true);
        popupWindow.setContentView(layout);

        TextView always = (TextView) layout.findViewById(R.id.tv_permission_ask);
        TextView allow = (TextView) layout.findViewById(R.id.tv_permission_allow);
        TextView reject = (TextView) layout.findViewById(R.id.tv_permission_reject);
        always.setOnClickListener(this);
        allow.setOnClickListener(this);
        reject.setOnClickListener(this);

        // Outside touches only dismiss a popup that has a background, hence the empty
        // `BitmapDrawable`.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

        // The cast fails with `ClassCastException` if the view was inflated with a context that is
        // not an `Activity`.
        WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        params.alpha = 0.2f;
        ((Activity)context).getWindow().setAttributes(params);
        // Every dismissal runs this listener, whether it comes from a choice, an outside tap or
        // back, so the dim is always undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
                params.alpha = 1.0f;
                ((Activity)context).getWindow().setAttributes(params);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the three popup items use this listener, and they exist only after `showPopup` has
        // created `popupWindow`.
        int id = v.getId();
        if (id == R.id.tv_permission_ask) {
            stateView.setText(getResources().getString(R.string.permission_alwaysAsk));
            popupWindow.dismiss();
        } else if (id == R.id.tv_permission_allow) {
            stateView.setText(getResources().getString(R.string.permission_allow));
            popupWindow.dismiss();
        } else if (id == R.id.tv_permission_reject) {
            stateView.setText(getResources().getString(R.string.permission_reject));
            popupWindow.dismiss();
        }
    }

    public void setPermissionTitle(String title) {
        titleView.setText(title);
    }
}
