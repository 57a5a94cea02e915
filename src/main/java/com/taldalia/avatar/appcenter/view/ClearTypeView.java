/*
 * Header row for one file-type group in a cleanup list, with a name, a total size, an up or down
 * arrow for the expanded state and a select box. setFileTypeData draws the row from an ApkFileType
 * and keeps that object. Tapping the select box flips mSelect on that same object, redraws the box
 * and notifies the registered ClearTypeSelectListener. As a result, the listener receives the
 * shared model with the change already applied.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.ApkFileType;

/**
 * 文件类型View.
 * 可展开的
 */
public class ClearTypeView extends RelativeLayout implements View.OnClickListener {

    /**
     * Called after the selection flag of the given type has been flipped, with that same object.
     */
    public interface ClearTypeSelectListener {
        void onSelectChanged(ApkFileType fileType);
    }

    private Context context;
    private View contentView;
    private ClearTypeSelectListener selectListener;
    private ApkFileType fileType;
    private ImageView expandIcon;
    private TextView nameView;
    private TextView sizeView;
    private ImageView selectButton;


    public ClearTypeView(Context context) {
        super(context);
        initView(context);
    }

    public ClearTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClearTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 用于设置文件类型变换的监听器
     *
     * @param selectListener
     */
    public void setSelChangedListener(ClearTypeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    private void initView(Context context) {
        this.context = context;
        contentView = inflate(context, R.layout.view_app_clear_list_type, this);
        nameView = (TextView) contentView.findViewById(R.id.ClearTypeName);
        sizeView = (TextView) contentView.findViewById(R.id.ClearTypeSize);
        expandIcon = (ImageView) contentView.findViewById(R.id.ClearTypeExpend);
        selectButton = (ImageView) contentView.findViewById(R.id.ClearTypeSel);
        // Only the select icon gets a click listener; taps elsewhere on the row are not handled by
        // this view.
        selectButton.setOnClickListener(this);
    }

    public ApkFileType getApkFileType() {
        return fileType;
    }

    public void setFileTypeData(ApkFileType fileType) {
        this.fileType = fileType;
        nameView.setText(fileType.mTypeName);
        // The arrow shows arrow_up when mExpend is true and arrow_down otherwise; this method only
        // reads the flag.
        if (fileType.mExpend) {
            expandIcon.setImageResource(R.drawable.arrow_up);
        } else {
            expandIcon.setImageResource(R.drawable.arrow_down);
        }
        if (fileType.mSelect) {
            selectButton.setImageResource(R.drawable.shiyueres_btn_check_on_holo);
        } else {
            selectButton.setImageResource(R.drawable.shiyueres_btn_check_off_holo_light);
        }
        // With a count of zero, the select box is hidden so it cannot be toggled. The size text is
        // replaced by the not-found string and given extra end padding.
        if (fileType.mTypeCount == 0) {
            selectButton.setVisibility(View.GONE);
            sizeView.setText(context.getString(R.string.manager_FileNotFind));
            sizeView.setPadding(0,0,getResources()
                    .getDimensionPixelOffset(R.dimen.clear_file_type_nofind_margin_end), 0);

        } else {
            selectButton.setVisibility(View.VISIBLE);
            sizeView.setText(fileType.mTypeSize);
        }
    }

    @Override
    public void onClick(View v) {
        // fileType must have been set through setFileTypeData before the box is tapped, since it
        // is read and modified here.
        fileType.mSelect = !fileType.mSelect;
        if (fileType.mSelect) {
            selectButton.setImageResource(R.drawable.shiyueres_btn_check_on_holo);
        } else {
            selectButton.setImageResource(R.drawable.shiyueres_btn_check_off_holo_light);
        }
        if (selectListener != null) {
            selectListener.onSelectChanged(fileType);
        }
    }
}
