/*
 * Extends EditText into a password field whose right compound drawable is a tap target that
 * switches between masked and plain text. The icon shows while the field has text or gains focus
 * with text. It hides when focus is lost or an error is set. drawableVisible, passwordVisible and
 * hasError are shared state: taps act only while the icon is visible and no error is set. Every
 * icon change goes through setDrawableVisible, which picks the icon from passwordVisible.
 */
package com.taldalia.avatar.ui.commonui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.taldalia.avatar.R;

/**
 *  对EditText进行扩展，发挥Drawable的功能
 *  该控件是输入密码的输入框，可以显示明文
 */
public class PasswordEditText extends EditText implements View.OnFocusChangeListener {
    private boolean drawableVisible;
    /**
     * Set by setError; while true, taps and focus changes leave the icon alone.
     */
    private boolean hasError;
    private boolean passwordVisible = false;
    private Drawable defaultEndDrawable;
    private Drawable showPasswordDrawable;
    /**
     * Input type read after the superclass applied XML attributes, so masking can be restored from
     * it.
     */
    private int originalInputType;

    public PasswordEditText(Context context) {
        super(context);
        setupView(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    private void setupView(Context context) {
        // Expects a right drawable already set, since its bounds are copied next;
        // setCompoundDrawables draws at bounds as given.
        defaultEndDrawable = getCompoundDrawables()[2];
        Resources.Theme theme = context.getTheme();
        Resources res = context.getResources();
        showPasswordDrawable = ResourcesCompat.getDrawable(res, R.drawable.acui_password_show, theme);
        showPasswordDrawable.setBounds(defaultEndDrawable.getBounds());

        setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDrawableVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        originalInputType = getInputType();
        setDrawableVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasError && drawableVisible && event.getAction() == MotionEvent.ACTION_UP) {
            float eventX = event.getX();
            // Hit area is the icon strip between total and plain right padding, e.g. width 300,
            // totalPaddingRight 60, paddingRight 10 gives x from 240 to 290.
            if (eventX >= getWidth() - getTotalPaddingRight() && eventX <= getWidth() - getPaddingRight()) {
                setPasswordVisible(!passwordVisible);
            }
        }
        return super.onTouchEvent(event);
    }

    private void setPasswordVisible(boolean visible) {
        passwordVisible = visible;
        int inputType = originalInputType;
        if (visible) {
            // With a text password type, 0x81 | 0x90 gives 0x91, the visible-password variation.
            inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        setInputType(inputType);
        // Reapplies the current visibility so the icon swaps to match the new mode.
        setDrawableVisible(drawableVisible);
    }

    public void setDrawableVisible(boolean visible) {
        Drawable right = null;
        if (passwordVisible) {
            right = showPasswordDrawable;
        } else {
            right = defaultEndDrawable;
        }
        if (!visible) {
            right = null;
        }
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
        drawableVisible = visible;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasError) {
            if (hasFocus) {
                if (getText().length() > 0) {
                    setDrawableVisible(true);
                }
            } else {
                setDrawableVisible(false);
            }
        }
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        // Clears the right slot before the superclass places its error icon there.
        setDrawableVisible(false);
        super.setError(error, icon);
        hasError = error != null;
    }
}
