/*
 * Shows a live camera preview on a SurfaceView and reports the colour under a picked point to a
 * listener. The surface callbacks drive the camera: surfaceCreated sizes the view and opens the
 * camera, surfaceChanged sets parameters and installs the frame callback, and surfaceDestroyed
 * releases it. Each handled preview frame is converted from NV21 to ARGB into the shared pixels
 * array, which getFullView later turns into a rotated bitmap. The sample point comes from static
 * coordinates written by the InsideService broadcast receiver. setFullScreen must be called before
 * the surface is created for its mode to affect both layout and preview sizing.
 */
package com.taldalia.avatarlauncher.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.util.ColorUtils;

import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private static String      TAG           = "CameraView";
    private SurfaceHolder      holder        = null;
    private Camera             camera        = null;
    /**
     * Requested preview size. It starts at 240 wide by 320 high and is overwritten with the size
     * the camera reports after startPreview.
     */
    private int                previewHeight = 320;
    private int                previewWidth  = 240;
    /**
     * Normally the preview frame size read by getFullView, and 0 until the first frame arrives.
     * The frame callback briefly reuses both fields as sample coordinates before restoring them.
     */
    private int                frameWidth    = 0;
    private int                frameHeight   = 0;
    private Context            context       = null;
    private int                screenWidth   = 0;
    private int                screenHeight  = 0;
    private float              density       = 0;
    /**
     * Colour from the last handled frame, compared with the next frame's colour to detect a
     * change.
     */
    private int                lastColor;
    /**
     * Time of the last listener notification; frames arriving within 200 ms after it are skipped.
     */
    private long               lastColorChangeTime;
    /**
     * Screen height over width, matched against preview width over height when picking a
     * full-screen size.
     */
    private float              aspectRatio   = 0;
    private boolean            fullScreen    = false;
    /**
     * ARGB pixels of the most recently converted frame, shared with getFullView.
     */
    private int[]              pixels;
    
    public interface OnColorChangeListener {
        void onColorChanged(int color);
    }
    
    /**
     * Stores the msg_x and msg_y extras of matching broadcasts in static fields that every
     * CameraView reads; (0, 0) means no point has been picked.
     */
    public static class InsideService extends BroadcastReceiver {
        public static int pickedX, pickedY;
        static final String ACTION_COLOR_CHOICE = "com.android.action.COLOR_CHOICE_NEW_BROADCAST";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_COLOR_CHOICE)) {
                pickedX = intent.getExtras().getInt("msg_x");
                pickedY = intent.getExtras().getInt("msg_y");
            }
        }
    };

    private OnColorChangeListener colorListener;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers for surface callbacks and reads the display metrics once, so screen size and
     * density reflect the display at construction time.
     */
    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.holder = getHolder();
        this.holder.addCallback(this);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        initScreenMetrics();
    }

    private void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getRealMetrics includes system decoration areas, so the sizes cover the full physical
        // display.
        display.getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        aspectRatio = (float) screenHeight / (float) screenWidth;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        updateLayoutParams();
        // Reset the pick so the first frames sample the default point.
        InsideService.pickedX = 0;
        InsideService.pickedY = 0;
        try {
            // Opens the first back-facing camera; a null return fails at the next call and ends up
            // in the catch.
            camera = Camera.open();
            // Temporary callback that only records the frame size; configureCamera replaces it.
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    frameWidth = camera.getParameters().getPreviewSize().width;
                    frameHeight = camera.getParameters().getPreviewSize().height;
                }
            });
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.d(TAG, "surfaceCreated Exception!" + e);
            // If the camera opened but setup failed, release it; if it never opened, tell the user
            // instead.
            if (null != camera) {
                camera.release();
                camera = null;
            } else {
                Toast.makeText(context, R.string.camera_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void updateLayoutParams() {
        if (!fullScreen) {
            // The cast requires the parent to supply FrameLayout.LayoutParams.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
            int w = screenWidth;
            // Height is 4:3 of the width, and the top margin is 220 dp minus that height. For
            // example, width 1080 at density 3 gives height 1440 and margin 660 - 1440 = -780,
            // which pulls the view upward.
            int h = screenWidth * 4 / 3;
            int margin = dpToPx(220) - h;
            params.width = w;
            params.height = h;
            params.topMargin = margin;
            this.setLayoutParams(params);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Surface surface = holder.getSurface();
        // Without a surface there is nothing to configure yet.
        if (surface == null)
            return;
        this.holder = holder;
        configureCamera();
    }

    private void configureCamera() {
        Camera camera = this.camera;
        try {
            if (null != camera) {
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                if (fullScreen) {
                    // Among sizes whose width/height matches the screen aspect within 0.01, keep
                    // the widest. For example, a 1080x1920 screen (1.778) accepts 1920x1080 and
                    // 1280x720 and keeps 1920x1080. If nothing matches, the previous preview size
                    // is kept.
                    List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
                    int maxWidthSupport = 0;
                    for (int i = 0; i < previewSizes.size(); i++) {
                        float s = (float) previewSizes.get(i).width / (float) previewSizes.get(i).height;
                        if (Math.abs(aspectRatio - s) < 0.01) {
                            if (maxWidthSupport < previewSizes.get(i).width) {
                                maxWidthSupport = previewSizes.get(i).width;
                                previewWidth = previewSizes.get(i).width;
                                previewHeight = previewSizes.get(i).height;
                            }
                        }
                    }
                    parameters.setPreviewSize(previewWidth, previewHeight);
                } else {
                    // With the initial 240x320 values, this branch passes 240x320, while other
                    // screens get the larger side first, 320x240.
                    if (screenWidth == 720 && screenHeight == 1280) {
                        parameters.setPreviewSize(previewWidth, previewHeight);
                    } else {
                        parameters.setPreviewSize(Math.max(previewWidth, previewHeight), Math.min(previewWidth, previewHeight));
                    }
                }
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                
                // Portrait screens rotate only the displayed preview by 90 degrees; frames stay
                // unrotated, which is why bitmaps are rotated later.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    parameters.set("orientation", "portrait");
                    this.camera.setDisplayOrientation(90);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    parameters.set("orientation", "landscape");
                    this.camera.setDisplayOrientation(0);
                }
                this.camera.setParameters(parameters);
                this.camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        long timeNext = System.currentTimeMillis();
                        // Frames are skipped for 200 ms after a notification; when no notification
                        // has been made, every frame is handled.
                        if (timeNext - lastColorChangeTime >= 200) {
                            frameWidth = camera.getParameters().getPreviewSize().width;
                            frameHeight = camera.getParameters().getPreviewSize().height;
                            // Converted for every handled frame, including in full-screen mode, so
                            // getFullView always has pixels.
                            pixels = yuvToRgb(data, frameWidth, frameHeight);
                            if (!fullScreen) {
                                Bitmap bitmap = Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                                Matrix m = new Matrix();
                                m.setRotate(90);
                                // Rotate 90 degrees so the sampled bitmap matches the portrait
                                // preview; a 640x480 frame becomes 480x640.
                                Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                                float x = InsideService.pickedX;
                                float y = InsideService.pickedY;
                                // Map the picked screen point to a sample position in the rotated frame
                                if (x == 0 && y == 0) {
                                    // The default sample point is half the width and the height
                                    // divided by 1.3, so a 480x640 bitmap gives (240, 492).
                                    frameWidth = (int) (bitmap1.getWidth() / 2);
                                    frameHeight = (int) (bitmap1.getHeight() / 1.3);
                                } else if (screenWidth == 1080 && screenHeight == 1920) {
                                    // Screen-specific linear maps convert picked coordinates into
                                    // bitmap coordinates. For example, on a 1080x1920 screen a
                                    // pick at (500, 400) gives x = 240*640/1060 = 144 and y = 175
                                    // + 140*530/620 = 294.
                                    frameWidth = (int) ((240 * (x + 140)) / 1060);
                                    frameHeight = (int) (175 + (140 * (y + 130)) / 620);
                                } else if (screenWidth == 720 && screenHeight == 1280) {
                                    frameWidth = (int) ((320 * (x + 90)) / 703);
                                    frameHeight = (int) (130 + (110 * (y + 75)) / 413);
                                } else if (screenWidth == 1440 && screenHeight == 2560) {
                                    frameWidth = (int) ((240 * (x + 170)) / 1407);
                                    frameHeight = (int) (170 + (150 * (y + 170)) / 867);
                                } else {
                                    frameWidth = (int) (bitmap1.getWidth() / 2);
                                    frameHeight = (int) (bitmap1.getHeight() / 1.3);
                                }
                                // Fall back to the default point when the mapped point lies beyond
                                // the bitmap's right or bottom edge.
                                if (frameWidth >= bitmap1.getWidth() || frameHeight >= bitmap1.getHeight()) {
                                    frameWidth = (int) (bitmap1.getWidth() / 2);
                                    frameHeight = (int) (bitmap1.getHeight() / 1.3);
                                }
                                int px = bitmap1.getPixel(frameWidth, frameHeight);
                                // Restore the unrotated frame size for getFullView.
                                frameWidth = bitmap.getWidth();
                                frameHeight = bitmap.getHeight();
                                // Notify only when ColorUtils.colorDifference exceeds 10.
                                // lastColor is updated on every handled frame, so the comparison
                                // is frame to frame, not against the last reported colour.
                                int cof = ColorUtils.colorDifference(lastColor, px);
                                if (cof > 10) {
                                    if (colorListener != null) {
                                        lastColorChangeTime = System.currentTimeMillis();
                                        colorListener.onColorChanged(px);
                                    }
                                }
                                lastColor = px;
                                if (bitmap1 != null && !bitmap1.isRecycled()) {
                                    bitmap1.recycle();
                                }
                            }
                        }
                    }
                });
                this.camera.startPreview();
                // Read back the size the camera actually uses; later configureCamera calls start
                // from these values.
                Camera.Size size = this.camera.getParameters().getPreviewSize();
                previewHeight = size.height;
                previewWidth = size.width;
                this.camera.getParameters().getPictureSize();
            }
        } catch (Exception e) {
            // Exceptions are printed and not rethrown.
            e.printStackTrace();
        }
    }

    // Converts an NV21 preview frame into ARGB pixels.
    private int[] yuvToRgb(byte[] yuv, int width, int height) {
        // NV21 stores a full Y plane of width*height bytes, followed by interleaved V,U bytes with
        // one pair per 2x2 block of pixels.
        final int frameSize = width * height;
        final int[] rgb = new int[width * height];
        for (int j = 0, yp = 0; j < height; j++) {
            // Each pair of rows shares one chroma row, which starts at frameSize + (j/2)*width.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & yuv[yp]) - 16;
                y = y < 0 ? 0 : y;
                // A new V,U pair is read at every even column and reused for the odd column that
                // follows.
                if ((i & 1) == 0) {
                    v = 0xff & (yuv[uvp++]);
                    v -= 128;
                    u = 0xff & (yuv[uvp++]);
                    u -= 128;
                }
                // Fixed-point BT.601 conversion scaled by 1024 (1192 ≈ 1.164*1024). Results are
                // clamped to 18 bits, which is 0..255 shifted left by 10.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);
                r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
                g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
                b = b < 0 ? 0 : (b > 262143 ? 262143 : b);
                // The shifts move bits 10-17 of each channel into the red, green and blue bytes.
                // For example, raw Y 235 with neutral chroma gives 1192*219 = 261048, whose top
                // byte is 254.
                rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return rgb;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (null != this.camera) {
            // Clear the callback before stopping and releasing, so no frame handler runs against a
            // released camera.
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
        this.holder = null;
    }

    public void setOnColorStatusChange(OnColorChangeListener listener) {
        colorListener = listener;
    }

    /**
     * Rounds to the nearest pixel: 220 dp at density 3.0 gives 660.5, which is truncated to 660.
     */
    public int dpToPx(float dpValue) {
        float scale = this.density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Read when the surface is created and configured, so it has to be set before that happens.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
    
    public Bitmap getFullView() {
        // frameWidth stays 0 until a preview frame arrives, so a null return means the camera is
        // not ready yet.
        if (frameWidth <= 0) {
            Log.e(TAG, "camera is initing....,please wait!");
            return null;
        }        
        Bitmap bitmap = Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        m.setRotate(90);
        // Returns a new bitmap rotated 90 degrees to portrait and recycles the unrotated copy; the
        // caller owns the result.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return rotated;

    }
}
