/*
 * Footer row for list cards that shows one title line and remembers whether the list has reached
 * its end. setGetting sets that end mark and switches the title to the end-of-data text. getIsEnd
 * reports the mark, and AppListCard2 checks it before asking for more data. No code here clears
 * the mark, so starting over needs a new footer.
 */
package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.models.LogL;

/**
 * 列表底部提示视图
 * 
 */
public class FootView extends LinearLayout {
    private TextView titleView;
    private boolean isEnd = false;
    private Context context;
    
    public FootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public FootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FootView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        inflate(context, R.layout.view_app_list_foot, this);
        titleView = (TextView)findViewById(R.id.FootInfoTitle);
    }

    public void setGetting() {
        LogL.d("LoadingView setGetting>>>");
        isEnd = true;
        titleView.setText(context.getString(R.string.GetDataOver));
    }

    public boolean getIsEnd() {
        return isEnd;
    }
}
