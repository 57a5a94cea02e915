/*
 * Holds an installed app's version, size, use frequency, system flag and PackageInfo. The static
 * helpers map a frequency index to a string resource.
 */
package com.taldalia.avatar.appcenter.model;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.taldalia.avatar.R;

import java.io.Serializable;

public class AppInsInfo implements Serializable{
    public String mVersionStr;
    public int mVersion;
    public long mAppSizeLong;
    public String mAppSizeStr;
    public int mFrequency;
    public boolean mIsSystemApp;

    public PackageInfo mPackageInfo;

    /**
     * The index order matches Frequency: Default 0, Usually 1, Sometimes 2, Scarcely 3. For
     * example, Sometimes reads the third entry.
     */
    private static final int[] mFrequencyString = {
            R.string.manager_SelectALL,
            R.string.manager_SelectUsually,
            R.string.manager_SelectSometimes,
            R.string.manager_SelectScarcely
    };

    /**
     * Valid indexes run from 0 to getFrequencyCount()-1, that is 0 to 3. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getFrequencyStr(Context ctx, int index){
        return ctx.getString(mFrequencyString[index]);
    }

    public static int getFrequencyCount() {
        return mFrequencyString.length;
    }

    public static class Frequency{
        public static final int Default = 0;
        public static final int Usually = 1;
        public static final int Sometimes = 2;
        public static final int Scarcely = 3;
    }
}
