/*
 * Makes Volley's ImageLoader fetch through FixedCornerBitmapRequest, so bodies are read as JSON
 * with a Base64 data field, decoded in RGB_565 and rounded at radius 8. The request's success and
 * error callbacks go to onGetImageSuccess and onGetImageError with the cache key, leaving caching
 * and listener delivery to ImageLoader.
 */
package base.utils.image.fixedcorner;

import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

// 定制化-圆角
public class FixedCornerImageLoader extends ImageLoader {
	public FixedCornerImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}

	@Override
	protected Request<Bitmap> makeImageRequest(String requestUrl,
			int maxWidth, int maxHeight, final String cacheKey) {
		return new FixedCornerBitmapRequest(requestUrl, 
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
				});
	}
}
