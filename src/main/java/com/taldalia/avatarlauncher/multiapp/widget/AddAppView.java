/*
 * A list row that shows an app's label, tip and icon from an AddAppData item. When its button is
 * tapped, it builds an install request from that item's label, package, APK file and version and
 * passes it to PluginInstaller.startWithUserId. setData must run before the button can be tapped,
 * because onClick reads the data field it sets.
 */
package com.taldalia.avatarlauncher.multiapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalia.avatar.models.VaReqInfo;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.model.AddAppData;
import com.taldalia.avatarlauncher.multiapp.model.ListItemData;
import com.taldalia.avatarlauncher.multiapp.utils.PluginInstaller;

public class AddAppView extends ListItemView implements View.OnClickListener {
    private ImageView icon;
    private TextView label;
    private TextView button;
    private TextView tip;
    private AddAppData data;
    /**
     * Kept so setData can load the icon and onClick can start the installer long after
     * construction.
     */
    Context context;

    public AddAppView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public AddAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public AddAppView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_list_add_app, this);

        label = (TextView) findViewById(R.id.AddAppLabel);
        tip = (TextView) findViewById(R.id.AddAppTip);

        button = (TextView) findViewById(R.id.AddAppBtn);
        button.setOnClickListener(this);

        icon = (ImageView) findViewById(R.id.AddAppIcon);
    }

    @Override
    public void setData(ListItemData lid) {
        // Any ListItemData that is not an AddAppData makes this cast throw ClassCastException.
        data = (AddAppData) lid;

        label.setText(data.mAppLabel);
        tip.setText(data.mAppTip);

        icon.setImageDrawable(data.getIconDrawable(context));
    }

    @Override
    public void onClick(View v) {
        if (v.equals(button)) {
            // The flags and the trailing 2 are passed as given. MultiAppDropTarget's request uses
            // true, false, false and 1 instead.
            VaReqInfo reqInfo = new VaReqInfo(data.mAppLabel, data.mPackageName,
                    data.mApkFile, data.mVersion, true, true, false,
                    2);
            PluginInstaller.startWithUserId(context, reqInfo);
        }
    }

}
