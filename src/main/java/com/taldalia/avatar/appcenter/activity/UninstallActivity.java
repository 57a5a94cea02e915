/*
 * Lists installed non-system apps for batch uninstalling, filtered by a frequency choice from a
 * drop-down list. updateList rebuilds the shared mAppDataList from AppDataManager. The adapter,
 * the select-all icon and the uninstall button label are all derived from that list through
 * reCountSize. Uninstalling starts one request per selected app and sets mUninstallCount; each
 * removal callback decrements it and refreshes the list, and onResume clears it. The activity
 * registers as an install listener in onCreate and unregisters in onDestroy.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.utils.DialogUtils;
import base.utils.PackageUtils2;
import base.utils.StringUtils;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.adapter.AppUninstallAdapter;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.AppInsInfo;
import com.taldalia.avatar.appcenter.view.MoreSelectListView;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class UninstallActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, AppDataManager.InstallListener, AppUninstallAdapter.ItemChangedListener, MoreSelectListView.OnItemSelectListener
{
    private ImageView mBackIcon, mMoreIcon, mSelAllIcon;
    private TextView mUninstallBtn, mMoreText, mSelCountText;
    private ArrayList<AppData> mAppDataList;
    private AppUninstallAdapter mAppAdapter;
    private Context mContext;
    private MoreSelectListView mMoreSelList;
    /**
     * mCurSelFrequency 0 means no filter. mUninstallCount counts uninstall requests not yet
     * matched by a removal callback; while it is above zero, the button keeps the Uninstalling
     * label.
     */
    private int mCurSelFrequency, mUninstallCount = 0;
    /**
     * Created together with the activity on the main thread, so every runnable posted to it runs
     * on the UI thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public String getActivityName() {
        return "卸载管理";
    }

    @Override
    public boolean needCatchNetworkState() {
        return false;
    }

    @Override
    public void proNetWorkChanged() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LogL.d("UninstallActivity onCreate>>>>>>");
        setContentView(R.layout.activity_manager_uninstall);
        mContext = this;
        mCurSelFrequency = 0;

        mBackIcon = (ImageView) findViewById(R.id.ManagerBackIcon);
        mBackIcon.setOnClickListener(this);

        mMoreIcon = (ImageView) findViewById(R.id.ManagerMoreIcon);
        mMoreText = (TextView) findViewById(R.id.ManagerMoreText);
        mMoreIcon.setOnClickListener(this);
        mMoreText.setOnClickListener(this);


        mSelAllIcon = (ImageView) findViewById(R.id.ManagerSubAllIcon);
        mSelAllIcon.setOnClickListener(this);
        // The tag records the select-all state (0 means not all selected, 1 means all selected),
        // and onClick reads it to decide which way to toggle.
        mSelAllIcon.setTag(0);
        mSelCountText = (TextView) findViewById(R.id.ManagerSubTitleCount);

        mMoreSelList = (MoreSelectListView) findViewById(R.id.ManagerUnInsTypeList);
        ArrayList<String> listData = new ArrayList<String>();
        int count = AppInsInfo.getFrequencyCount();
        // Entries are added by index, so the position picked in the drop-down is used directly as
        // the frequency value in onItemSelected.
        for(int index = 0; index < count; index++){
            listData.add(AppInsInfo.getFrequencyStr(mContext, index));
        }
        mMoreSelList.setData(listData);
        mMoreSelList.setOnSelectListener(this);

        ListView mAppListView = (ListView) findViewById(R.id.ManagerUninstallList);
        mAppAdapter = new AppUninstallAdapter(this);
        mAppDataList = new ArrayList<AppData>();
        // The adapter is given this same list instance, so updateList can clear and refill it in
        // place and then only needs to notify the adapter.
        mAppAdapter.setApps(mAppDataList);
        mAppAdapter.setListener(this);
        mAppListView.setAdapter(mAppAdapter);
        mAppListView.setOnItemClickListener(this);

        mUninstallBtn = (TextView) findViewById(R.id.ManagerUninstallBtn);
        mUninstallBtn.setOnClickListener(this);

        AppDataManager.getInstance().addInstallListener(this);
        updateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the uninstall prompts are gone, any uninstall not yet reported was cancelled.
        if(mUninstallCount > 0) {
            mUninstallCount = 0;
            updateList();
        }
    }

    @Override
    public void onDestroy() {
        AppDataManager.getInstance().removeInstallListener(this);
        super.onDestroy();
    }

    private void updateList() {
        ArrayList<AppData> allList = AppDataManager.getInstance().getAppDataList();
        mAppDataList.clear();
        for(AppData data : allList) {
            // System apps are never offered. With a filter of 2, only apps whose mFrequency equals
            // 2 are kept; a filter of 0 keeps every non-system app.
            if(!data.mInstallInfo.mIsSystemApp){
                if(mCurSelFrequency == 0 || data.mInstallInfo.mFrequency == mCurSelFrequency) {
                    mAppDataList.add(data);
                }
            }
        }
        // The count is read after the list has been refilled. reCountSize runs before the adapter
        // is notified, so the button label already matches the new list.
        String textStr = String.format(getString(R.string.manager_AppCount), mAppAdapter.getCount());
        mSelCountText.setText(textStr);
        reCountSize();
        mAppAdapter.notifyDataSetChanged();
    }

    private void selectAll(boolean select) {
        for(AppData data : mAppDataList) {
            // Only the currently visible, filtered apps change; apps hidden by the filter keep
            // their previous flag.
            data.mUninstallSel = select;
        }
        reCountSize();
        mAppAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        LogL.d("UninstallActivity onClick>>"+v);
        if(v.equals(mBackIcon)){
            finish();
        }else if(v.equals(mMoreText) || v.equals(mMoreIcon)) {
            showOrHideMoreList();
        }else if(v.equals(mSelAllIcon)) {
            boolean selAll = false;
            // Tag 0 turns selection on for all visible apps, and tag 1 turns it off.
            if((Integer) mSelAllIcon.getTag() == 0) {
                selAll = true;
            }

            setSelAllIcon(selAll);
            selectAll(selAll);
        }else if(v.equals(mUninstallBtn)){
            uninstallBtnClick();
        }
    }

    private void setSelAllIcon(boolean selAll) {
        if (selAll) {
            mSelAllIcon.setTag(1);
            mSelAllIcon.setImageResource(R.drawable.shiyueres_btn_check_on_holo);
        } else {
            mSelAllIcon.setTag(0);
            mSelAllIcon.setImageResource(R.drawable.shiyueres_btn_check_off_holo_light);
        }
    }

    private void uninstallBtnClick() {
        boolean hasSel = false;
        if(mAppDataList != null) {
            for(AppData data : mAppDataList) {
                if(data.mUninstallSel) {
                    hasSel = true;
                    break;
                }
            }
        }

        if(!hasSel) {
            ToastUtils.showToast(mContext, R.string.manager_SelNone);
        } else {
            String msg = getString(R.string.manager_UninstallApk);
            DialogUtils.showConfirmDialog(mContext, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Posted so that uninstallApp runs after the dialog's click callback has
                    // returned.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            uninstallApp();
                        }
                    });
                }
            });
        }
    }

    private void uninstallApp() {
        mUninstallBtn.setText(getString(R.string.manager_Uninstalling));
        mUninstallBtn.setEnabled(false);

        // The selection is taken from a snapshot of the visible list, so refills of mAppDataList
        // do not affect the apps gathered in this loop.
        ArrayList<AppData> copyOf = new ArrayList<AppData>();
        copyOf.addAll(mAppDataList);
        ArrayList<AppData> uninstall = new ArrayList<AppData>();
        for(AppData data : copyOf) {
            if(data.mUninstallSel){
                uninstall.add(data);
            }
        }
        // Set before the requests start so the removal callbacks can count down. For example,
        // three selected apps give 3, and the button is only re-enabled once the count is back to
        // 0.
        mUninstallCount = uninstall.size();
        for(AppData data : uninstall) {
            LogL.d("UninstallActivity uninstallApp >> "+data.mApkName);
            PackageUtils2.uninstallApp(mContext, data.mPackageName);
        }
    }

    private void showOrHideMoreList() {
        int showFlag = View.GONE;
        // A list that is GONE is shown; any other visibility hides it.
        if(mMoreSelList.getVisibility() == View.GONE){
            showFlag = View.VISIBLE;
        }

        LogL.d("UninstallActivity showOrHideMoreList>>"+showFlag);
        mMoreSelList.setVisibility(showFlag);
    }

    @Override
    public void onItemSelected(int pos) {
        LogL.d("UninstallActivity onItemSelected>>"+pos);
        String frequencyStr = AppInsInfo.getFrequencyStr(mContext, pos);
        mMoreText.setText(frequencyStr);
        // Position 0 removes the filter; any other position filters by that frequency value.
        mCurSelFrequency = pos;
        updateList();
    }

    @Override
    public void omItemChanged() {
        reCountSize();
    }

    /**
     * Sums the sizes of the selected visible apps and checks whether every visible app is
     * selected. An empty list counts as all selected, so the select-all icon shows checked. A
     * total of 0 leaves the size suffix off the label.
     */
    private void reCountSize() {
        boolean allSel = true;
        long size = 0;
        for(AppData data : mAppDataList) {
            if(data.mUninstallSel) {
                size += data.mInstallInfo.mAppSizeLong;
            } else {
                allSel = false;
            }
        }

        setSelAllIcon(allSel);

        String text = getString(R.string.manager_AppUninstall);
        if(size != 0) {
            String sizeStr = StringUtils.formatFileSize(size);
            text = text + "(" + sizeStr + ")";
        }
        LogL.d("UninstallActivity reCountSize mUninstallCount>>"+mUninstallCount);
        // While uninstalls are pending, the label stays Uninstalling and the button is not
        // re-enabled here.
        if(mUninstallCount == 0) {
            mUninstallBtn.setEnabled(true);
            mUninstallBtn.setText(text);
        } else {
            mUninstallBtn.setText(R.string.manager_Uninstalling);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        LogL.d("UninstallActivity onItemClick>>>>>"+view);
        AppData data = mAppDataList.get(position);

        // The flag flips at once and reCountSize runs immediately, while the row redraw is posted
        // to the handler.
        data.mUninstallSel = !data.mUninstallSel;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppAdapter.notifyDataSetChanged();
            }
        });

        reCountSize();
    }

    @Override
    public void onInstallAppAdded(String packageName) {
        LogL.d("UninstallActivity onInstallAppAdded>>"+packageName);
        // The refresh is posted so that it runs on the UI thread through mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateList();
            }
        });
    }

    @Override
    public void onInstallAppRemoved(String packageName) {
        LogL.d("UninstallActivity onInstallAppRemoved>>"+packageName);
        final String delPackageName = packageName;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Looked up before updateList runs. When the manager has no entry for the package,
                // no success toast is shown.
                AppData data = AppDataManager.getInstance().getAppData(delPackageName);
                // apps removed outside this screen must not drive the pending count below zero
                if(mUninstallCount > 0) {
                    mUninstallCount--;
                }
                if(data != null){
                    ToastUtils.showToast(mContext, data.mApkName+getString(R.string.manager_UninstallSuccess));
                }

                updateList();

                // When the count reaches 0, reCountSize inside updateList has already set the full
                // label, so only the enabled state is restored here. With 3 pending, two removals
                // leave the count at 1 and the label stays Uninstalling.
                if(mUninstallCount == 0) {
                    mUninstallBtn.setEnabled(true);
                } else {
                    mUninstallBtn.setText(R.string.manager_Uninstalling);
                }
            }
        });

    }
}
