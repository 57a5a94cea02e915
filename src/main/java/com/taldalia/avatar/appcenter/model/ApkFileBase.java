/*
 * Common supertype with no members of its own. It lets ApkFileInfo and ApkFileType be held under
 * one type.
 */
package com.taldalia.avatar.appcenter.model;

public class ApkFileBase {
}
