package com.taldalia.avatar.appcenter.view.collect;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;

/**
 * Second header of the usage list, under the ring chart: the title of the per-app rows.
 */
public class CollectListHeader extends LinearLayout {

    public CollectListHeader(Context context) {
        super(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(R.string.collect_list_title);
        title.setTextColor(getResources().getColor(R.color.colorTextPrimary));
        addView(title);
    }
}
