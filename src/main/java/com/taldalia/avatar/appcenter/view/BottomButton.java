/*
 * Builds a bottom-bar tab from an icon and a label. `setItem` stores the normal and selected icon
 * resources along with the click listener. `setSelected` swaps the icon and label colour between
 * the two looks. A click anywhere on the tab passes this button to the listener, so the owner can
 * tell tabs apart by view id.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class BottomButton extends RelativeLayout implements OnClickListener {

    private TextView labelView;
    private ImageView iconView;

    private ButtonClickListener clickListener;

    /**
     * Both resource ids stay 0 until `setItem` runs, so `setItem` must come before `setSelected`.
     */
    public int iconRes;

    public int selectedIconRes;

    private int normalColor;

    private int selectedColor;

    public BottomButton(Context context) {
        super(context);
        initView(context);
    }

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_bottom_btn, this);

        labelView = (TextView) findViewById(R.id.VideoSubIconText);
        iconView = (ImageView) findViewById(R.id.VideoSubIconImg);

        // The two colours are read once at inflation, and `setSelected` switches between these
        // cached values.
        normalColor = getResources().getColor(R.color.colorTextNormal);
        selectedColor = getResources().getColor(R.color.colorTextSelect);

        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (clickListener != null) {
            clickListener.onButtonClick(this);
        }
    }

    public void setItem(String label, int normalIcon, int selectIcon, ButtonClickListener clickListener) {
        labelView.setText(label);
        iconView.setImageResource(normalIcon);
        this.iconRes = normalIcon;
        this.selectedIconRes = selectIcon;
        this.clickListener = clickListener;
    }

    @Override
    public void setSelected(final boolean selected) {
        // `super.setSelected` is not called, so only the icon and colour change; the view's own
        // selected state, and `isSelected()`, stay as they were.
        iconView.setImageResource(selected ? selectedIconRes : iconRes);
        labelView.setTextColor(selected ? selectedColor : normalColor);
    }

    public interface ButtonClickListener {
        void onButtonClick(View button);
    }
}
