package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's image (see com.umeng.socialize.UMShareAPI): a drawable
 * resource used as a share's thumbnail.
 */
public class UMImage {
    final Context context;
    final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    /** The image's bytes as PNG. */
    public byte[] toBytes() {
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeResource(
                context.getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
