/*
 * Makes Volley's ImageLoader fetch through VariableCornerBitmapRequest, decoding in RGB_565 and
 * rounding every image at radius 12. The request's success and error callbacks call
 * onGetImageSuccess and onGetImageError with the cache key, so ImageLoader's own caching and
 * delivery to waiting listeners stay in charge.
 */
package base.utils.image.variablecorner;

import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Volley
 * 单条动态圆角图像加载器
 */
public class VariableCornerImageLoader extends ImageLoader {

	public VariableCornerImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}

	@Override
	protected Request<Bitmap> makeImageRequest(String requestUrl,
			int maxWidth, int maxHeight, final String cacheKey) {
		return new VariableCornerBitmapRequest(requestUrl, 
				new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				handleBitmap(response);
			}

			public void handleBitmap(Bitmap response) {
				onGetImageSuccess(cacheKey, response);
			}
		}, maxWidth, maxHeight, 
				Bitmap.Config.RGB_565, 
				new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onGetImageError(cacheKey, error);
			}
		}, 12);
	}
}
