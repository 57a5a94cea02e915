/*
 * Checkable text item drawn with two text views that hold the same string, one styled for checked
 * and one for unchecked. setCheck shows exactly one of them, plus a separate check flag view.
 * flagVisible remembers whether the flag should appear when the item is checked. hideFlag and
 * showFlag set the flag view directly without changing that stored choice, so the next
 * setCheck(true) applies flagVisible again.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class ComplexCheckTextView extends CheckItemView {
    private TextView checkTextView;
    private TextView unCheckTextView;
    private View checkFlag;

    /**
     * Starts true in initView; read by setCheck(true) and setShowFlag.
     */
    private boolean flagVisible;

    public ComplexCheckTextView(Context context) {
        super(context);
        initView(context);
    }

    public ComplexCheckTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ComplexCheckTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = inflate(context, R.layout.view_checktext_complex, this);
        checkTextView = (TextView)contentView.findViewById(R.id.CheckTextCheck);
        unCheckTextView = (TextView)contentView.findViewById(R.id.CheckTextUnCheck);
        checkFlag = contentView.findViewById(R.id.CheckFlag);

        flagVisible = true;
    }

    /**
     * 初始设置Check字体
     * @param mode
     */
    public void setStyle (TextScaleMode mode) {
        // In SCALE mode the checked text becomes the unchecked size plus an integer sp resource
        // converted to pixels. For example, with an unchecked size of 42 px, a resource value of 2
        // and a scaled density of 3, the checked size is 42 + 6 = 48 px. NORMAL leaves both sizes
        // as laid out.
        if (mode == TextScaleMode.SCALE){
            checkTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unCheckTextView.getTextSize()
                                      + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                                              getResources().getInteger(R.integer.check_text_larger_size),
                                              getResources().getDisplayMetrics()));
        }
    }

    @Override
    public void setText (String text) {
        // Both text views get the same string, so switching the checked state never changes the
        // visible text.
        super.setText(text);
        checkTextView.setText(text);
        unCheckTextView.setText(text);
    }

    @Override
    public void setCheck(boolean isCheck) {
        // Unchecking always hides the flag, while checking shows it only when flagVisible is set.
        if (isCheck) {
            checkTextView.setVisibility(VISIBLE);
            unCheckTextView.setVisibility(GONE);
            if(flagVisible) checkFlag.setVisibility(VISIBLE);
        } else {
            checkTextView.setVisibility(GONE);
            checkFlag.setVisibility(GONE);
            unCheckTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置是否显示选中标记
     * @param showFlag
     */
    public void setShowFlag(boolean showFlag) {
        // Stores the preference for later setCheck(true) calls and also applies it to the flag at
        // once; only a checked item shows the flag.
        flagVisible = showFlag;
        checkFlag.setVisibility(flagVisible && checkTextView.getVisibility() == VISIBLE?VISIBLE:GONE);
    }

    /**
     * 隐藏选中标记
     */
    public void hideFlag(){
        checkFlag.setVisibility(GONE);
    }

    /**
     * 显示选中标记
     */
    public void showFlag(){
        checkFlag.setVisibility(VISIBLE);
    }

    public enum TextScaleMode{
        NORMAL, SCALE
    }

}
