package com.taldalia.avatar.activity.table.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView that loads a URL through a Volley ImageLoader. Setting the same URL again reuses the
 * current request, so a recycled or re-laid-out view does not fetch the image again.
 */
public class TableNetworkImageViewForRecyclerView extends ImageView {

	/** The URL of the network image to load */
	private String mUrl;

	/**
	 * Resource ID of the image to be used as a placeholder until the network
	 * image is loaded.
	 */
	private int mDefaultImageId;

	/**
	 * Resource ID of the image to be used if the network response fails.
	 */
	private int mErrorImageId;

	/** Local copy of the ImageLoader. */
	private ImageLoader mImageLoader;

	/** Current ImageContainer. (either in-flight or finished) */
	private ImageLoader.ImageContainer mImageContainer;

	public TableNetworkImageViewForRecyclerView(Context context) {
		this(context, null);
	}

	public TableNetworkImageViewForRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TableNetworkImageViewForRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets URL of the image that should be loaded into this view. Note that
	 * calling this will immediately either set the cached image (if available)
	 * or the default image specified by
	 * {@link TableNetworkImageViewForRecyclerView#setDefaultImageResId(int)} on the
	 * view.
	 *
	 * NOTE: If applicable,
	 * {@link TableNetworkImageViewForRecyclerView#setDefaultImageResId(int)} and
	 * {@link TableNetworkImageViewForRecyclerView#setErrorImageResId(int)} should be
	 * called prior to calling this function.
	 *
	 * @param url
	 *            The URL that should be loaded into this ImageView.
	 * @param imageLoader
	 *            ImageLoader that will be used to make the request.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// Both fields are stored before loading because loadImageIfNecessary reads them.
		// mImageLoader must be non-null whenever mUrl is non-empty.
		mUrl = url;
		mImageLoader = imageLoader;
		loadImageIfNecessary(false);
	}

	/**
	 * Sets the default image resource ID to be used for this view until the
	 * attempt to load it completes.
	 */
	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	/**
	 * Sets the error image resource ID to be used for this view in the event
	 * that the image requested fails to load.
	 */
	public void setErrorImageResId(int errorImage) {
		mErrorImageId = errorImage;
	}

	/**
	 * Loads the image for the view if it isn't already loaded.
	 * 
	 * @param isInLayoutPass
	 *            True if this was invoked from a layout pass, false otherwise.
	 */
	void loadImageIfNecessary(final boolean isInLayoutPass) {
		int width = getWidth();
		int height = getHeight();
		// if the URL to be loaded in this view is empty,
		// cancel any old requests and clear the currently loaded image.
		if (TextUtils.isEmpty(mUrl)) {
			if (mImageContainer != null) {
				mImageContainer.cancelRequest();
				mImageContainer = null;
			}
			setDefaultImageOrNull();
			return;
		}

		// if there was a pending request previously for the
		// same URL, it will continue unless it is canceled
		if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
			// Same URL: the existing request is kept, whether it is still pending or already done.
			if (mImageContainer.getRequestUrl().equals(mUrl)) {
				// if the request is from the same URL, return
				return;
			} else { // the requested URL has changed.
				mImageContainer.cancelRequest();
				// The placeholder is shown while the new URL loads, so the previous image does not
				// linger.
				setDefaultImageOrNull();
			}
		}

		// A max width and height of 0 ask Volley for the image at full size. The returned
		// container replaces the old one, so the next call with this URL returns early.
		mImageContainer = mImageLoader.get(mUrl, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// With no error image set (0), the current drawable stays.
				if (mErrorImageId != 0) {
					setImageResource(mErrorImageId);
				}
			}

			@Override
			public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
				// If this was an immediate response that was delivered inside of
				// a layout
				// pass do not set the image immediately as it will trigger a
				// requestLayout
				// inside of a layout. Instead, defer setting the image by
				// posting back to
				// the main thread.
				if (isImmediate && isInLayoutPass) {
					post(new Runnable() {
						@Override
						public void run() {
							// Re-enters with isImmediate false, so the post branch is not taken a
							// second time.
							onResponse(response, false);
						}
					});
					return;
				}

				// A null bitmap arrives while a request is still pending. The default image shows
				// until the real response comes.
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
				} else if (mDefaultImageId != 0) {
					setImageResource(mDefaultImageId);
				}
			}
		}, 0, 0);
	}

	/**
	 * 0 means no resource id was set, and the image is then cleared.
	 */
	private void setDefaultImageOrNull() {
		if (mDefaultImageId != 0) {
			setImageResource(mDefaultImageId);
		} else {
			setImageBitmap(null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Passes true so that an immediate cached response is posted, not set during this layout.
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

}
