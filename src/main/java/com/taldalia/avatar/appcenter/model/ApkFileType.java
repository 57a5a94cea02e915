/*
 * Holds a file type group's name, size text, item count, and its select and expand flags.
 */
package com.taldalia.avatar.appcenter.model;

public class ApkFileType extends ApkFileBase{
    public String mTypeName;
    public String mTypeSize;
    public long mTypeCount;
    public boolean mSelect;
    public boolean mExpend;
}
