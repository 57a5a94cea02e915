package com.taldalia.avatar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the
 * associated request.
 */
public class NetworkImageView extends ImageView {
    private String imageUrl;

    private int defaultImageResId;
    private int errorImageResId;

    private ImageLoader imageLoader;

    private ImageLoader.ImageContainer imageContainer;
    private Context context;
    private boolean round = false;

    private RectF roundRect;
    private Matrix matrix;
    /**
     * Stored in pixels. This default is not converted from dp, while setBorderRadius converts its
     * argument.
     */
    private int borderRadius = 8; // 默认圆角
    private Paint paint;
    private BitmapShader shader;
    private static final String KEY_STATE_INSTANCE = "state_instance";
    private static final String KEY_BORDER_RADIUS = "state_border_radius";

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }

    public NetworkImageView(Context context) {
        this(context, null);
        this.context = context;
        initPaint();
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initPaint();
    }


    private void initPaint() {
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true); // 设置画笔抗锯齿
    }
    /**
     * Sets URL of the image that should be loaded into this view.
     *
     * NOTE: If applicable, #setDefaultImageResId(int) and #setErrorImageResId(int)
     * should be called prior to calling this function.
     *
     * @param url The URL that should be loaded into this ImageView.
     * @param imageLoader ImageLoader that will be used to make the request.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        imageUrl = url;
        this.imageLoader = imageLoader;
        // The URL has potentially changed. See if we need to load it.
        loadImage(false);
    }

    /**
     * Sets the default image resource ID to be used for this view before the
     * image has been loaded.
     * @param defaultImage Default image resource ID.
     */
    public void setDefaultImageResId(int defaultImage) {
        defaultImageResId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event
     * that the image requested has failed to load.
     * @param errorImage Error image resource ID.
     */
    public void setErrorImageResId(int errorImage) {
        errorImageResId = errorImage;
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    void loadImage(boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();

        // if the view's bounds aren't known yet, hold off on loading the image.
        boolean isFullyWrapContent = (width == 0 && height == 0);

        // The load is deferred only when both dimensions are zero. onLayout calls loadImage again
        // once bounds exist.
        if (isFullyWrapContent) {
            return;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(imageUrl)) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            showDefaultImage();
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            if (imageContainer.getRequestUrl().equals(imageUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                imageContainer.cancelRequest();
                String pendingUrl = imageUrl;
                showDefaultImage();
                imageUrl = pendingUrl;
            }
        }

        int maxWidth = width;
        int maxHeight = height;

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        if (imageUrl != null) {
            // The view's current width and height are passed as the maximum decode size, so the
            // bitmap is scaled down to fit the view.
            ImageLoader.ImageContainer newContainer = imageLoader.get(imageUrl,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (errorImageResId != 0) {
                                setImageResource(errorImageResId);
                            }
                        }

                        @Override
                        public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                            // If this was an immediate response that was delivered inside of a layout
                            // pass do not set the image immediately as it will trigger a requestLayout
                            // inside of a layout. Instead, defer setting the image by posting back to
                            // the main thread.
                            if (isImmediate && isInLayoutPass) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onResponse(response, false);
                                    }
                                });
                                return;
                            }

                            if (response.getBitmap() != null) {
                                setImageBitmap(response.getBitmap());
                            } else if (defaultImageResId != 0) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setImageResource(defaultImageResId);
                                    }
                                });
                            }
                        }
                    }, maxWidth, maxHeight);

            // update the ImageContainer to be the new bitmap container.
            imageContainer = newContainer;
        }
    }

    private void showDefaultImage() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        }else{
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout is when the bounds become known, so a deferred load starts here. With no URL, any
        // pending request is cancelled instead.
        if(!TextUtils.isEmpty(imageUrl)){
            loadImage(true);
        }else {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The request is cancelled before the parent detaches the view.
        if (imageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            imageContainer.cancelRequest();
            String pendingUrl = imageUrl;
            setImageBitmap(null);
            imageUrl = pendingUrl;
            // also clear out the container so we can reload the image if necessary.
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on every drawable state change, so round mode rebuilds its shader.
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Any image set directly (drawable, URI or bitmap) clears imageUrl, so the next onLayout
        // cancels the request instead of loading the URL again. The bitmap delivered by onResponse
        // also passes through setImageBitmap.
        this.imageUrl = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageURI(Uri uri) {
        this.imageUrl = null;
        super.setImageURI(uri);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.imageUrl = null;
        super.setImageBitmap(bm);
    }

    public boolean isRound() {
        return round;
    }

    public void setRound(boolean round) {
        this.round = round;
        if (round) {
            roundRect = new RectF(0, 0, getWidth(), getHeight());
        }
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        // Round mode expects a BitmapDrawable here; the cast is made without a type check.
        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
        // 初始化BitmapShader，传入bitmap对象
        if(null == bmp){
            return;
        }
        shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // 计算缩放比例
        float scale = Math.max(getWidth() * 1.0f / bmp.getWidth(), getHeight() * 1.0f / bmp.getHeight());
        // shader的变换矩阵，我们这里主要用于放大或者缩小
        matrix.setScale(scale, scale);
        // 设置变换矩阵
        shader.setLocalMatrix(matrix);
        // 设置shader
        paint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!round || !(getDrawable() instanceof BitmapDrawable)) {
            // 这里get到的drawable 可能是BitmapDrawable ColorDrawable。
            super.onDraw(canvas);
        } else {
            if (null == getDrawable()) {
                return;
            }
            updateShader();
            // borderRadius is used for both corner radii, in pixels.
            canvas.drawRoundRect(roundRect, borderRadius, borderRadius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (round) {
            // roundRect is built here while round is true, and by setRound(true). onDraw uses it in
            // round mode.
            roundRect = new RectF(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent state together with borderRadius in a Bundle, and
        // onRestoreInstanceState unwraps it under the same keys. The round flag is not saved.
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_STATE_INSTANCE, super.onSaveInstanceState());
        bundle.putInt(KEY_BORDER_RADIUS, borderRadius);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(
            Parcelable state) {
        // A state that is not a Bundle goes to the parent unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(((Bundle) state).getParcelable(KEY_STATE_INSTANCE));
            this.borderRadius = bundle.getInt(KEY_BORDER_RADIUS);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * 设置圆角弧度
     */
    public void setBorderRadius(int borderRadius) {
        // The argument is in dp. At a density factor of 2, setBorderRadius(8) stores 16 px. The
        // view redraws only when the pixel value changes.
        int pxVal = dpToPx(borderRadius);
        if (this.borderRadius != pxVal) {
            this.borderRadius = pxVal;
            invalidate();
        }
    }

    /**
     * dp转px
     */
    public int dpToPx(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }

}
