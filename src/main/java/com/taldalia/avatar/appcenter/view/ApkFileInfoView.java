/*
 * Shows one APK file entry as a list row with an icon, a name, a size, a version line and a
 * checked or unchecked selection icon. The layout is inflated once in the constructor and its
 * child views are cached. After that, setFileInfoData only copies fields from the ApkFileInfo into
 * those views and keeps the object for getFileInfoData. The row registers itself as its own click
 * listener.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.ApkFileInfo;

public class ApkFileInfoView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private View contentView;
    private ApkFileInfo fileInfo;
    private ImageView iconView;
    private TextView nameView;
    private TextView infoView;
    private TextView sizeView;
    private ImageView selectButton;

    public ApkFileInfoView(Context context) {
        super(context);
        initView(context);
    }

    public ApkFileInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ApkFileInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout to the row and returns the row, so the
        // child lookups below search inside it.
        contentView = inflate(context, R.layout.view_app_clear_list_item, this);
        iconView = (ImageView) contentView.findViewById(R.id.FileIcon);
        nameView = (TextView) contentView.findViewById(R.id.FileName);
        infoView = (TextView) contentView.findViewById(R.id.FileInfo);
        sizeView = (TextView) contentView.findViewById(R.id.FileSize);
        selectButton = (ImageView) contentView.findViewById(R.id.FileSelBtn);
        setOnClickListener(this);
    }

    /**
     * 获取apk文件数据.
     * @return
     */
    public ApkFileInfo getFileInfoData() {
        return fileInfo;
    }

    /**
     * 更新apk文件数据，并显示.
     * @param fileInfo
     */
    public void setFileInfoData(ApkFileInfo fileInfo) {
        // fileInfo must be non-null, since each line below reads its fields. The object is kept by
        // reference, and later changes to it appear only when this method is called again.
        this.fileInfo = fileInfo;
        iconView.setImageDrawable(fileInfo.mAppIcon);
        nameView.setText(fileInfo.mAppName);
        sizeView.setText(fileInfo.mSizeStr);
        // Version name and version check text are joined with two spaces.
        String info = fileInfo.mVersionName + "  " + fileInfo.mVersionCheck;
        infoView.setText(info);
        // The icon reflects mSelState as it is at this call; nothing in this view changes
        // mSelState.
        if (fileInfo.mSelState) {
            selectButton.setImageResource(R.drawable.shiyueres_btn_check_on_holo);
        } else {
            selectButton.setImageResource(R.drawable.shiyueres_btn_check_off_holo_light);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
