/*
 * Keeps one picker per activity: getInstance reuses the stored picker while the same activity asks
 * for it and replaces it otherwise. showPickerDialog starts the camera or the gallery with this
 * class's request codes. The activity must forward onActivityResult here, and the picture is then
 * passed to the callback set beforehand as a centred square, scaled down to 240 pixels when it is
 * larger. A camera result is the bitmap returned in the "data" extra. A gallery image is first
 * measured, then decoded with a power-of-two sample size.
 */
package base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.taldalia.avatar.R;

import java.io.InputStream;

/**
 * Lets the user take a photo or choose one from the gallery, and hands it on cropped to a centred
 * square of at most 240 pixels (a head photo).
 */
public class PhotoPicker {
    /**
     * Results for any request pass through onActivityResult and only these two codes are taken, so
     * they must differ from the activity's other request codes.
     */
    private static final int REQUEST_CAMERA = 9001;
    private static final int REQUEST_GALLERY = 9002;
    private static final int SIZE = 240;

    public interface CropCallback {
        void onCropped(Bitmap bitmap);
    }

    private static PhotoPicker instance;
    private final Activity activity;
    private CropCallback callback;

    private PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    /** The picker of activity, whose onActivityResult must be passed on to it. */
    public static synchronized PhotoPicker getInstance(Activity activity) {
        // Compares references, so a new instance of the same activity class gets a fresh picker
        // and drops the old callback.
        if (instance == null || instance.activity != activity) {
            instance = new PhotoPicker(activity);
        }
        return instance;
    }

    public CropCallback getCallback() {
        return callback;
    }

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    public void showPickerDialog() {
        String[] items = {activity.getString(R.string.photo_picker_camera), activity.getString(R.string.photo_picker_gallery)};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera entry; any other choice opens the gallery.
                if (which == 0) {
                    activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                } else {
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), REQUEST_GALLERY);
                }
            }
        }).show();
    }

    /** Takes the picture a camera or gallery request brought back; other results are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unrelated results return before the callback is touched.
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        Bitmap picture = null;
        try {
            if (requestCode == REQUEST_CAMERA) {
                picture = (Bitmap) data.getExtras().get("data");
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without loading pixels. The
                // stream is opened again below because this pass has used it up.
                options.inJustDecodeBounds = true;
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                try {
                    BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }
                int side = Math.min(options.outWidth, options.outHeight);
                int sample = 1;
                // Doubles the sample while the shorter side would still be at least 240. For a
                // shorter side of 1000: 500 gives 2, 250 gives 4, and 125 stops, so 4 is used.
                while (side / (sample * 2) >= SIZE) {
                    sample *= 2;
                }
                options.inSampleSize = sample;
                options.inJustDecodeBounds = false;
                in = activity.getContentResolver().openInputStream(data.getData());
                try {
                    picture = BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            // Any failure, such as missing extras or an unreadable URI, leaves the callback
            // uncalled.
            picture = null;
        }
        if (picture != null && callback != null) {
            callback.onCropped(crop(picture));
        }
    }

    private static Bitmap crop(Bitmap picture) {
        int side = Math.min(picture.getWidth(), picture.getHeight());
        // Centres the square. For a 300 by 200 picture the side is 200, the x offset is 50 and the
        // y offset is 0.
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);
        // Only larger squares are scaled, so a small photo can come back below 240 pixels.
        return side > SIZE ? Bitmap.createScaledBitmap(square, SIZE, SIZE, true) : square;
    }
}
