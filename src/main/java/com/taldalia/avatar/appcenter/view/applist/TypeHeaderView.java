/*
 * Section header for an app list that shows a type name, an optional tappable tip, an optional
 * divider and an optional overview title, all read from a TypeData model. setData sets the
 * visibility of each optional part on every bind, so a reused header keeps nothing from earlier
 * data. Tip taps go to whatever listener the model holds at tap time. setEnable does nothing
 * because the header has no refreshable content.
 */
package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import base.common.download.d.BaseModel;
import base.utils.StringUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.TypeData;

/**
 * 文字类型头部
 *
 */
public class TypeHeaderView extends AppListBaseView implements View.OnClickListener {
    private TextView nameView;
    private TextView tipView;
    private TextView overViewTitle;
    private View dividerView;
    
    private TypeData typeData;
    public TypeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TypeHeaderView(Context context) {
        super(context);
        initView(context);

    }

    private void initView(Context context) {
        inflate(context, R.layout.view_app_list_text_header, this);
        nameView = (TextView) findViewById(R.id.AppListTypeName);
        tipView = (TextView) findViewById(R.id.AppListTypeTip);
        dividerView = findViewById(R.id.AppListTypeDriver);
        // Looked up by FootInfoTitle, the same id that FootView uses, but inside this header's own
        // layout.
        overViewTitle = (TextView)findViewById(R.id.FootInfoTitle);
        tipView.setOnClickListener(this);
    }
    
    @Override
    public void setData(BaseModel data) {
        typeData = (TypeData)data;
        nameView.setText(typeData.mTypeName);
        if(StringUtils.isBlank(typeData.mTypeTip)){
            tipView.setVisibility(View.GONE);
        }else{
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(typeData.mTypeTip);
        }
        
        if(typeData.mShowDriver)
            dividerView.setVisibility(View.VISIBLE);
        else
            dividerView.setVisibility(View.GONE);
        
        if(!StringUtils.isEmpty(typeData.mShowOverView)){
            overViewTitle.setText(typeData.mShowOverView);
            overViewTitle.setVisibility(View.VISIBLE);
        }else{
            overViewTitle.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void setEnable(boolean enabled){
    }

    @Override
    public void onClick(View v) {
        if(v.equals(tipView)){
            // The listener is fetched at tap time, so a listener set on the model after binding
            // still takes effect; with no listener the tap does nothing.
            TypeData.OnTipClickLister lister = typeData.getOnTipClickLister();
            if(lister != null){
                lister.onTipClick(typeData);
            }
        }
    }
}
