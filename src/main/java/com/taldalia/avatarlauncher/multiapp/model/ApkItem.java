/*
 * Models one copy of an installed app for a given user id. It keeps the real name, a display label
 * and an optional custom icon path, and the last two can be overridden by values saved in
 * LibDBManager. The default label is the real name plus the one-based copy number, and isChanged
 * and reset compare against that default. getIcon tries a custom image file first, then built-in
 * numbered icons, then the app's own icon. getIntent wraps the app's launch intent in an intent
 * aimed at ShortcutHandleActivity.
 */
package com.taldalia.avatarlauncher.multiapp.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lh.magic.remote.InstalledAppInfo;
import com.taldalia.avatarlauncher.ThemeManager;
import com.taldalia.avatarlauncher.LauncherUtilities;
import com.taldalia.avatarlauncher.multiapp.activity.ShortcutHandleActivity;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppUtils;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppConstants;

import demo.example.com.libex.database.AppInfoCache;
import demo.example.com.libex.database.LibDBManager;

import java.io.File;

public class ApkItem {

    public String mPackageName;
    public int userID;
    public String mLabel;
    public String mIconPath=null;
    public String mRealName;
    public int WHERE;

    /**
     * Builds the item for one user copy of an installed app; when fg is true, the saved name and
     * icon are read from the database before the default label is filled in.
     */
    public ApkItem(Context ctx,InstalledAppInfo obj,int userId,boolean fg) {
        mPackageName=obj.packageName;

        PackageManager pm=ctx.getPackageManager();
        Intent ii =pm.getLaunchIntentForPackage(mPackageName);
        // mClassName stays null when the package has no launcher activity, and getIntent then
        // targets the package only.
        if (ii != null && ii.getComponent() != null)
            mClassName = ii.getComponent().getClassName();

        userID = userId;
        ApplicationInfo appInfo=obj.getApplicationInfo(userId);
        if (appInfo != null) {
            String originalName=null;
            // The name comes from the installed package first; if that lookup fails, the label
            // from the per-user ApplicationInfo is used instead.
            try
            {
                originalName=pm.getPackageInfo(mPackageName, 0).applicationInfo.loadLabel(pm).toString();
            }catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            try {
                if(originalName==null) {
                    CharSequence arg=appInfo.loadLabel(pm);
                    if (arg!=null)
                        originalName = arg.toString();
                }
                if (originalName != null) {
                    mRealName=originalName;
                    if(fg)
                        getUserSetInfo(ctx);
                    // The default label joins the real name and userId+1 as text, e.g. name Notes
                    // with user id 0 gives Notes1.
                    if (mLabel == null || mLabel.length() == 0)
                        mLabel =mRealName+(userId+1);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public String mClassName;
    /**
     * Restores an item from stored values without asking the package manager; iconPath may be
     * null.
     */
    public ApkItem(String pkn,String acn,String title,String orgTitle,String iconPath,int useId) {
        mPackageName = pkn;
        mClassName = acn;
        userID=useId;
        mLabel = title;
        mRealName=orgTitle;
        mIconPath=iconPath;
    }

    /**
     * Only non-empty saved values replace the label and icon path; with no cache row, both stay
     * unchanged.
     */
    public void getUserSetInfo(Context context){
        LibDBManager.initIfNot(context);
        AppInfoCache appInfoCache=LibDBManager.queryAppInfo(mPackageName, userID);
        if(appInfoCache!=null){
            if(appInfoCache.appName!=null&&appInfoCache.appName.length()>0){
                mLabel=appInfoCache.appName;
            }
            if(appInfoCache.iconPath!=null&&appInfoCache.iconPath.length()>0){
                mIconPath=appInfoCache.iconPath;
            }
        }
    }

    /**
     * Custom and built-in icons both pass through the theme's icon processing; the final fallback
     * loads the app's own icon.
     */
    public Bitmap getIcon(Context ctx)
    {
        Bitmap  dr=null;
        // An empty path and the literal text null both count as no custom icon.
        if(mIconPath!=null&&mIconPath.length()>0&&!mIconPath.equals("null")){
            if(new File(mIconPath).exists()){
                Drawable obj= Drawable.createFromPath(mIconPath);
                if(obj!=null) {
                    Bitmap  bitmap=LauncherUtilities.createIconBitmap(obj, ctx);
                    dr= ThemeManager.getInstance().getAppIcon(bitmap,null,null,false);
                }
            }
        }
        if(dr==null) {

            Drawable obj=null;
            if (userID!=-1){
                if("com.tencent.mm".equals(mPackageName)) {
                    // userID%10 cycles through the built-in icons, e.g. user id 13 uses index 3.
                    int resId=MultiAppConstants.WECHAT_ICONS[userID%10];
                    obj = ctx.getResources().getDrawable(resId);
                }else if ("com.tencent.mobileqq".equals(mPackageName)){
                    int resId=MultiAppConstants.QQ_ICONS[userID%10];
                    obj = ctx.getResources().getDrawable(resId);
                }
            }
            if(obj!=null)
            {
                Bitmap  bitmap=LauncherUtilities.createIconBitmap(obj, ctx);
                dr= ThemeManager.getInstance().getAppIcon(bitmap,null,null,false);
            }else
                dr= MultiAppUtils.loadAppIcon(ctx,mPackageName,mClassName);
        }
        return dr;
    }

    /**
     * Loads the app's own icon, ignoring any custom path and the numbered built-in icons.
     */
    public Bitmap getSelfIocn(Context ctx)
    {
        return MultiAppUtils.loadAppIcon(ctx, mPackageName,mClassName);
    }

    public String getTitle()
    {
        return mLabel;
    }

    /**
     * User id -1 gets the bare real name; any other id gets the numbered default, e.g. id 1 gives
     * Notes2.
     */
    public void resetLabel(){

        if(userID==-1)
            mLabel=mRealName;
        else
            mLabel =mRealName+(userID+1);
    }

    /**
     * The saved row is deleted only when an icon path is set; the label then gets the number
     * appended for every user id, including -1.
     */
    public void reset(){
        if(mIconPath!=null) {
            LibDBManager.delAppInfo(mPackageName,userID);
        }
        mIconPath=null;
        mLabel=mRealName+(userID+1);
    }

    /**
     * Returns an intent for this launcher's ShortcutHandleActivity that carries the app's launch
     * intent, its URI text and the user id as extras for that activity to read.
     */
    public Intent getIntent(Context context){
        Intent lastCreateDrawableIntent = context.getPackageManager().getLaunchIntentForPackage(mPackageName);
        // With no launch intent from the system, a MAIN/LAUNCHER intent is built by hand, naming
        // the class when it is known.
        if (lastCreateDrawableIntent == null) {
            lastCreateDrawableIntent = new Intent(Intent.ACTION_MAIN);
            lastCreateDrawableIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            if (mClassName != null)
                lastCreateDrawableIntent.setClassName(mPackageName, mClassName);
            else
                lastCreateDrawableIntent.setPackage(mPackageName);
        }

        Intent shortcut = new Intent();
        shortcut.setClassName(context.getApplicationInfo().packageName,
                ShortcutHandleActivity.class.getName());
        shortcut.addCategory("android.intent.category.DEFAULT");
        shortcut.putExtra("_VA_|_intent_", lastCreateDrawableIntent);
        shortcut.putExtra("_VA_|_uri_", lastCreateDrawableIntent.toUri(0));
        shortcut.putExtra("_VA_|_user_id_", userID);
        return shortcut;
    }

    /**
     * Because it takes an ApkItem, this overloads rather than overrides Object.equals; two items
     * match when package name and user id are equal.
     */
    public boolean equals(ApkItem target) {
        return mPackageName.equals(target.mPackageName)&&userID==target.userID;
    }

    /**
     * True when an icon path is set or the label differs from the numbered default, e.g. Notes,
     * user 0, label Notes1 and no icon path gives false.
     */
    public boolean isChanged(){
        return !(mIconPath==null&&mLabel.equals(mRealName+(userID+1)));
    }

}
