/*
 * Shows a panel for renaming an app entry and choosing a replacement icon, then stores or clears
 * that choice through LibDBManager and reports back via ChangeListener. setAppInfo loads an
 * ApkItem and its ItemInfo and clears any earlier selection, and setIconData supplies the icons to
 * pick from. The inner adapter shows those icons twelve cells at a time, with cell 0 reserved for
 * a camera picture. Grid clicks keep a single selection in selectedView and selectedData, and
 * setCameraBmp installs a picture supplied after onCameraRequest. The OK and reset buttons write
 * or delete the stored name and icon path.
 */
package com.taldalia.avatarlauncher.multiapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.utils.BitmapUtils;
import base.utils.StringUtils;

import com.taldalia.avatarlauncher.ItemInfo;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;
import com.taldalia.avatarlauncher.multiapp.model.IconItem;
import com.taldalia.avatarlauncher.multiapp.model.IconSelItemData;

import demo.example.com.libex.database.LibDBManager;

import java.util.ArrayList;

public class ChangeAppInfoView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static String TAG = "ChangeAppInfoView";
    private Context context;

    private LinearLayout rootLayout;
    private TextView titleView;
    private EditText nameInput;
    private TextView changeIconButton;
    private GridView iconGrid;
    private TextView resetButton;
    private TextView okButton;

    private IconAdapter iconAdapter;
    /**
     * selectedView and selectedData are set and cleared together; both null means no icon is
     * chosen.
     */
    private IconItem selectedView;
    private IconSelItemData selectedData;
    private IconItem cameraIconView;
    private IconSelItemData cameraData;
    /**
     * Index in iconDataList of the icon shown in grid cell 1; refreshIconList advances it and
     * getView can reset it to 0.
     */
    private int firstIconId = 0;
    /**
     * How many cells the current page falls short of a full page, recorded by getCount and added
     * to the next advance.
     */
    private int editIconId = 0;
    private ChangeListener listener;

    private ApkItem apkItem;
    private ItemInfo targetItem;

    private ArrayList<IconSelItemData> iconDataList;

    public ChangeAppInfoView(Context context) {
        this(context, null);
    }

    public ChangeAppInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeAppInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.iconDataList = new ArrayList<IconSelItemData>();
        this.initViews(context);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
            if (view instanceof IconItem) {
                // Cell 0 is the camera cell; while it holds no picture, tapping it asks the
                // listener for one instead of toggling selection.
                if (position == 0 && cameraData.mCameraBmp == null) {
                    if (listener != null) {
                        listener.onCameraRequest();
                    }
                } else {
                    // Choosing any other cell discards a captured picture: the field is nulled and
                    // the camera cell reset before the bitmap is recycled.
                    if (position != 0 && cameraData.mCameraBmp != null) {
                        Bitmap beforeBmp = cameraData.mCameraBmp;
                        cameraData.mCameraBmp = null;
                        cameraIconView.resetIcon();
                        beforeBmp.recycle();
                    }
                    // Only one icon is selected at a time, so the previous one is deselected
                    // unless it is the same cell tapped again.
                    if (selectedView != null && !selectedView.equals(view)) {
                        selectedView.setSelect(false);
                        selectedData.mSelected = false;
                    }
                    IconItem iconView = (IconItem) view;
                    IconSelItemData itemData = iconView.getData();
                    // Tapping the selected cell again toggles it off and leaves no selection.
                    itemData.mSelected = !itemData.mSelected;
                    iconView.setSelect(itemData.mSelected);

                    if (itemData.mSelected) {
                        selectedView = iconView;
                        selectedData = itemData;
                    } else {
                        selectedView = null;
                        selectedData = null;
                    }
                }
            }
        }
    }

    /**
     * 设置图标列表数据
     */
    public void setIconData(ArrayList<IconSelItemData> dataList) {
        // Copies the list so later changes to the caller's list are not seen, though the items are
        // shared; a null list throws. The adapter refresh is posted so it runs on the UI thread.
        this.iconDataList = new ArrayList<IconSelItemData>(dataList);
        if (iconAdapter != null) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    iconAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Receives the picture requested through onCameraRequest: the old selection's flag is cleared,
     * the camera cell becomes the selection, and the redraw shows it selected.
     */
    public void setCameraBmp(Bitmap cameraBmp) {
        if (selectedData != null) {
            selectedData.mSelected = false;
        }
        cameraData.mCameraBmp = cameraBmp;
        cameraData.mSelected = true;
        selectedView = cameraIconView;
        selectedData = cameraData;
        iconAdapter.notifyDataSetChanged();
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflates the layout into this view itself, so the ids below resolve against it.
        this.inflate(context, R.layout.view_change_app, this);
        // Taps on this view that no child handles reach onClick; the root layout has its own
        // listener so taps on it are ignored there.
        this.setOnClickListener(this);

        rootLayout = (LinearLayout) findViewById(R.id.ChangeAppRoot);
        rootLayout.setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.ChangeAppTitle);
        nameInput = (EditText) this.findViewById(R.id.ChangeAppInput);
        changeIconButton = (TextView) this.findViewById(R.id.ChangeAppChangIcon);
        changeIconButton.setOnClickListener(this);
        iconGrid = (GridView) this.findViewById(R.id.ChangeAppIconList);
        iconGrid.setOnItemClickListener(this);
        // One camera cell instance is kept and returned for position 0 on every redraw.
        cameraIconView = new IconItem(context);
        cameraData = new IconSelItemData();
        cameraData.mCameraIcon = true;
        iconAdapter = new IconAdapter();
        iconGrid.setAdapter(iconAdapter);

        resetButton = (TextView) this.findViewById(R.id.ChangeAppResetBtn);
        resetButton.setOnClickListener(this);
        okButton = (TextView) this.findViewById(R.id.ChangeAppOkBtn);
        okButton.setOnClickListener(this);
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the app to edit: the title appends its label in brackets, and the selection, the
     * camera picture reference, the typed name and the page offset are all cleared.
     */
    public void setAppInfo(ApkItem apk, ItemInfo item) {
        apkItem = apk;
        targetItem = item;
        String head = context.getResources().getString(R.string.change_app) + "【" + this.apkItem.mLabel + "】";
        titleView.setText(head);

        selectedView = null;
        selectedData = null;

        cameraData.mCameraBmp = null;
        cameraData.mSelected = false;
        for (IconSelItemData data : iconDataList) {
            data.mSelected = false;
        }

        nameInput.setText("");
        firstIconId = 0;
        iconAdapter.notifyDataSetChanged();
    }

    /**
     * Advances to the next page of icons. With 30 icons the offsets run 0, 11, 22; an offset at or
     * beyond the list size restarts at 0.
     */
    private void refreshIconList() {
        Log.d(TAG, "changeIconList mFirstIconId>>" + firstIconId);
        Log.d(TAG, "changeIconList mEditIconId>>" + editIconId);
        // Adds the shortfall that getCount recorded for a partial page before advancing.
        if (editIconId != 0) {
            firstIconId += editIconId;
            editIconId = 0;
        }
        // 11 because cell 0 of each 12-cell page is the camera cell.
        firstIconId += 11;
        if (iconDataList.size() <= firstIconId) {
            firstIconId = 0;
        }
        // The chosen icon is deselected when the page changes.
        if (selectedData != null) {
            selectedData.mSelected = false;
            selectedView = null;
            selectedData = null;
        }
        iconAdapter.notifyDataSetChanged();
    }

    /**
     * Reset clears the custom icon path, restores the label, deletes the stored record and then
     * reports the restored item.
     */
    private void deleteAppInfo() {
        apkItem.mIconPath = null;
        apkItem.resetLabel();
        String className = "";
        // Only for userID -1 is the class name part of the key and the launcher item updated in
        // place; other users are keyed by package and user with an empty class name.
        if (apkItem.userID == -1) {
            className = apkItem.mClassName;

            targetItem.title = apkItem.mLabel;
            targetItem.mIconPath = apkItem.mIconPath;
        }
        LibDBManager.initIfNot(context);
        LibDBManager.delAppInfo(apkItem.mPackageName, className, apkItem.userID);
        if (listener != null) {
            listener.onAppUpdated(apkItem, targetItem);
        }
    }

    /**
     * The typed name replaces the label only when the input is non-empty; with no icon selected,
     * mIconPath keeps its old value.
     */
    private void saveAppInfo() {
        String newName = apkItem.mLabel;
        Log.d(TAG, "ChangeAppInfoView saveAppInfo>>" + newName);
        if (!StringUtils.isEmpty(nameInput)) {
            newName = nameInput.getText().toString();
            apkItem.mLabel = newName;
        }
        String filePath = "";
        if (selectedData != null) {
            // The camera choice saves its picture, and a list icon saves its drawable's bitmap,
            // which requires a BitmapDrawable. Both are named by package name plus user id. If no
            // bitmap is found, the path stored is an empty string.
            if (selectedData.equals(cameraData)) {
                if (selectedData.mCameraBmp != null) {
                    filePath = BitmapUtils.saveBitmap(context, selectedData.mCameraBmp, apkItem.mPackageName + apkItem.userID);
                }
            } else {
                Drawable d = selectedData.getIconDrawable(context);
                if (d != null) {
                    Bitmap b = ((BitmapDrawable) d).getBitmap();
                    filePath = BitmapUtils.saveBitmap(context, b, apkItem.mPackageName + apkItem.userID);
                }
            }
            apkItem.mIconPath = filePath;

        }
        Log.d(TAG, "ChangeAppInfoView saveAppInfo newName>>" + newName);
        Log.d(TAG, "ChangeAppInfoView saveAppInfo filePath>>" + filePath);
        String className = "";
        if (apkItem.userID == -1) {
            className = apkItem.mClassName;

            targetItem.title = apkItem.mLabel;
            targetItem.mIconPath = apkItem.mIconPath;
        }
        LibDBManager.initIfNot(context);
        LibDBManager.saveAppInfo(apkItem.mPackageName, className, apkItem.userID, newName, apkItem.mIconPath);
    }

    @Override
    public void onClick(View v) {
        // Change-icon pages, reset deletes and reports, and OK saves then reports; any other click
        // except one on the root layout reports the item unchanged.
        if (v.equals(changeIconButton)) {
            refreshIconList();
        } else if (v.equals(resetButton)) {
            deleteAppInfo();
        } else if (v.equals(okButton)) {
            saveAppInfo();
            if (listener != null) {
                listener.onAppUpdated(apkItem, targetItem);
            }
        } else if (listener != null && !v.equals(rootLayout)) {
            listener.onAppUpdated(apkItem, targetItem);
        }
    }

    /**
     * Cells per page, including the camera cell.
     */
    private final int pageSize = 12;

    /**
     * Cells are identified by position only: getItem and getItemId return placeholders and getView
     * maps each position into iconDataList.
     */
    class IconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 1 (the camera cell) for an empty list, and otherwise a full 12 even near the
            // end. As a side effect it records the shortfall: with 20 icons at offset 11,
            // 20+1-11=10 cells remain, so editIconId becomes 2.
            int size = pageSize;
            if (iconDataList == null || iconDataList.size() == 0) {
                size = 1;
            } else {
                int icons = iconDataList.size() + 1 - firstIconId;
                if (icons < pageSize) {
                    editIconId = pageSize - icons;
                }
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconItem itemView = null;
            // Position 0 always returns the shared camera cell and ignores convertView.
            if (position == 0) {
                cameraIconView.setData(cameraData);
                itemView = cameraIconView;
            } else {
                if (convertView == null) {
                    itemView = new IconItem(context);
                } else {
                    itemView = (IconItem) convertView;
                }
                // Position p shows icon firstIconId+p-1. Past the end, firstIconId is reset to 0
                // and the index wraps. With 30 icons at offset 22, cells 9 to 11 show icons 8 to
                // 10.
                int index = position - 1 + firstIconId;
                if (index >= iconDataList.size()) {
                    firstIconId = 0;
                    index = (position - 1 + firstIconId) % iconDataList.size();
                }
                itemView.setData(iconDataList.get(index));
            }
            return itemView;
        }

    }

    /**
     * onCameraRequest asks for a picture to be passed back through setCameraBmp; onAppUpdated
     * delivers the items after OK, after reset, or after a tap that neither the root layout nor a
     * button handles.
     */
    public interface ChangeListener {
        public void onCameraRequest();

        public void onAppUpdated(ApkItem apk, ItemInfo info);
    }
}
