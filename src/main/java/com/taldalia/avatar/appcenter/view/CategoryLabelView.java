/*
 * A row of five category label text views; setLabel fills and shows one slot chosen by index.
 * Labels are only ever made visible here and never hidden again, so a slot keeps its last text
 * until it is overwritten.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class CategoryLabelView extends LinearLayout {

    private TextView label1, label2, label3, label4, label5;

    public CategoryLabelView(Context context) {
        super(context);
        initView(context);
    }

    public CategoryLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CategoryLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_app_detail_category_label, this);
        label1 = (TextView) findViewById(R.id.btn_app_detail_category_label1);
        label2 = (TextView) findViewById(R.id.btn_app_detail_category_label2);
        label3 = (TextView) findViewById(R.id.btn_app_detail_category_label3);
        label4 = (TextView) findViewById(R.id.btn_app_detail_category_label4);
        label5 = (TextView) findViewById(R.id.btn_app_detail_category_label5);

    }

    public void setLabel(String label, int labelIndex) {
        // The slot is labelIndex modulo 5, so indexes wrap: index 7 gives 2 and fills the third
        // label, overwriting what index 2 put there. A negative index gives a negative remainder
        // in Java (for example, -1 % 5 is -1), which falls to default and changes nothing.
        switch (labelIndex % 5) {
            case 0:
                label1.setVisibility(VISIBLE);
                label1.setText(label);
                break;
            case 1:
                label2.setVisibility(VISIBLE);
                label2.setText(label);
                break;
            case 2:
                label3.setVisibility(VISIBLE);
                label3.setText(label);
                break;
            case 3:
                label4.setVisibility(VISIBLE);
                label4.setText(label);
                break;
            case 4:
                label5.setVisibility(VISIBLE);
                label5.setText(label);
                break;

            default:
                break;
        }
    }


}
