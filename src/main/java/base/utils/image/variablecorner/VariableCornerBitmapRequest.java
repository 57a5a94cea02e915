/*
 * Fetches an image with a GET through Volley, treating the raw body bytes as the image, and
 * returns it with corners rounded at the radius given to the constructor. parseNetworkResponse
 * runs decodeResponse under a lock shared by all instances. decodeResponse decodes at full size,
 * or, when a bound is set, reads the bounds, sizes the target with computeTargetDimension,
 * subsamples with calculateSampleSize and scales down the rest. Any failure is logged and returned
 * as a ParseError, and a bitmap reaches the listener through deliverResponse and deliverBitmap.
 */
package base.utils.image.variablecorner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import base.utils.BitmapUtils;

/**
 * 可指定圆角半径的图片请求
 */
public class VariableCornerBitmapRequest extends Request<Bitmap>{
	// 超时时间为1秒
	private static final int TIMEOUT_MS = 1000;
	// 最大尝试次数
	private static final int MAX_RETRIES = 2;
	// 退回最大数
	private static final float BACKOFF_MULTIPLIER = 2f;

	// 回调接口（高度重用）
	private final Response.Listener<Bitmap> callback;
	/**
	 * Used as inPreferredConfig only when both bounds are 0.
	 */
	private final Bitmap.Config decodeConfig;
	/**
	 * Bounds in pixels. A 0 leaves that side free, and 0 for both skips resizing.
	 */
	private final int maxWidth;
	private final int maxHeight;
	/**
	 * Passed to toRoundCorner for every decoded image.
	 */
	private final int cornerRadius;

	/**
	 * Static, so decoding is serialized across all instances of this class.
	 */
	private static final Object sDecodeLock = new Object();

	// 显示图片
	@Override
	protected void deliverResponse(Bitmap response) {
		deliverBitmap(response);
	}

	/**
	 * 构造方法（使用回调接口，以重用率较高）
	 * 
	 * @param url
	 * @param successListener
	 * @param maxWidth
	 * @param maxHeight
	 * @param decodeConfig
	 * @param errorListener
	 * @param cornerRadius
	 */
	public VariableCornerBitmapRequest(String url, Response.Listener<Bitmap> successListener,
			int maxWidth, int maxHeight, Bitmap.Config decodeConfig,
			Response.ErrorListener errorListener, int cornerRadius) {
		// 引用父类构造方式（默认为Get获取的方式）
		super(Method.GET, url, errorListener);
		// 设置重试策略
		setRetryPolicy(new DefaultRetryPolicy(
				TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULTIPLIER));
		// With the policy above, Volley allows one attempt and up to two retries, each retry
		// multiplying the timeout growth by 2.
		this.callback = successListener;
		this.decodeConfig = decodeConfig;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.cornerRadius = cornerRadius;
	}

	/**
	 * 获取请求优先级
	 */
	@Override
	public Priority getPriority() {
		return Priority.LOW;
	}

	/**
	 * 按原图比例计算第一个维度的目标尺寸
	 */
	private static int computeTargetDimension(int first_size, int second_size,
			int first_res, int second_res) {
		// For bounds 0 wide and 100 high with an 800x400 image, the width call takes the second
		// branch: 100/400*800 = 200. The height call has a nonzero first bound and a zero second
		// one, so it returns 100, for a 200x100 target.
		if (first_size == 0 && 
				second_size == 0) {
			// 两者皆为0时，使用原图尺寸
			first_size = first_res;
		} else if (first_size == 0) {
			// 第一个为0时，按第二个尺寸与原图比例计算
			first_size = (int) ((double) second_size / 
					(double) second_res * 
					(double) first_res);
		} else if (second_size != 0) {
			// 两者都不为0时
			// 原图宽度高度比例
			double first_scale = (double) second_res / 
					(double) first_res;
			// 按比例算出的第二个维度超出限制的话
			if (first_size * first_scale > second_size) {
				// 按第二个维度的限制缩小
				first_size = (int) (second_size / first_scale);
			}
		}
		return first_size;
	}

	/**
	 * 解析（对响应内容进行处理）
	 */
	@Override
	protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		// 防止过多内存调进来
		synchronized (sDecodeLock) {
			// OutOfMemoryError escapes decodeResponse's Exception catch, so it is logged with the
			// body size and URL and turned into a ParseError here.
			try {
				Response<Bitmap> res = decodeResponse(response);
				return res;
			} catch (OutOfMemoryError e) {
				VolleyLog.e("Caught OOM for %d byte image, url=%s",
						response.data.length, getUrl());
				return Response.error(new ParseError(e));
			}
		}
	}

	private Response<Bitmap> decodeResponse(NetworkResponse response) {
		Bitmap loadedBitmap = null;
		Bitmap tmp_bitmap = null;
		try {
			// No text or JSON step: the body itself must be encoded image data.
			byte[] baseData = response.data;

			BitmapFactory.Options bicfc = new BitmapFactory.Options();
			// 如果最大的宽度和高度参数是0，则不调整图像大小
			if (maxWidth == 0 && maxHeight == 0) {
				bicfc.inPreferredConfig = decodeConfig;
				tmp_bitmap = BitmapFactory.decodeByteArray(
						baseData, 0, baseData.length, 
						bicfc);
				loadedBitmap = tmp_bitmap;
			} else {
				// 有尺寸限制时，先只解码边界取得原图尺寸，再据此计算目标尺寸

				// 首先计算大小
				bicfc.inJustDecodeBounds = true;
				// 只解码边界
				BitmapFactory.decodeByteArray(baseData, 0, baseData.length, 
						bicfc);
				int actualWidth = bicfc.outWidth;
				int actualHeight = bicfc.outHeight;

				int desiredWidth = computeTargetDimension(maxWidth, maxHeight,
						actualWidth, actualHeight);
				int desiredHeight = computeTargetDimension(maxHeight, maxWidth,
						actualHeight, actualWidth);

				// 将调整大小
				bicfc.inJustDecodeBounds = false;
				// For a 1200x900 image with a 200x150 target both ratios are 6, so the sample size
				// is 4. That gives a 300x225 decode, which the step below scales to 200x150.
				bicfc.inSampleSize = calculateSampleSize(actualWidth,
						actualHeight, desiredWidth, desiredHeight);

				Bitmap decoded_bitmap = BitmapFactory.decodeByteArray(
						baseData, 0, baseData.length, bicfc);

				// Only shrinks. A decode already within the target is kept without upscaling.
				if (decoded_bitmap != null
						&& (decoded_bitmap.getWidth() > desiredWidth || decoded_bitmap
								.getHeight() > desiredHeight)) {
					tmp_bitmap = Bitmap.createScaledBitmap(decoded_bitmap,
							desiredWidth, desiredHeight, true);
					decoded_bitmap.recycle();
				} else {
					tmp_bitmap = decoded_bitmap;
				}
				loadedBitmap = tmp_bitmap;
			}
			// A null decode becomes a ParseError. Otherwise the unrounded bitmap is recycled once
			// the rounded one is made.
			if (loadedBitmap == null) {
				return Response.error(new ParseError(response));
			} else {
				tmp_bitmap = BitmapUtils.toRoundCorner(loadedBitmap, cornerRadius);
				loadedBitmap.recycle();
				loadedBitmap = tmp_bitmap;
			}

			return Response.success(loadedBitmap, 
					HttpHeaderParser.parseCacheHeaders(response));
		}catch (Exception e) {
			// Logs the cause with the URL before wrapping it.
			VolleyLog.e(e, "Failed to decode image, url=%s", getUrl());
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * 位图调用回调方法，获取响应的图片流转换而成的Bitmaps
	 * 
	 * @param bitmap
	 */
	protected void deliverBitmap(Bitmap bitmap) {
		callback.onResponse(bitmap);
	}
	
	/**
	 * 图片大小计算方式
	 * 
	 * @param actualWidth
	 * @param actualHeight
	 * @param desiredWidth
	 * @param desiredHeight
	 * @return
	 */
	static int calculateSampleSize(int actualWidth, int actualHeight,
			int desiredWidth, int desiredHeight) {
		// 初始化变量
		double wr = (double) actualWidth / 
				(double) desiredWidth;
		// The largest power of two not above the smaller ratio. For example, ratios 3.3 and 4 give
		// min 3.3, so the loop goes 1, 2 and stops as 4 > 3.3.
		double hr = (double) actualHeight / 
				(double) desiredHeight;
		// 最小比例倍数
		double ratio = Math.min(wr, hr);
		float cn = 1.0f;

		// 两倍压缩
		while ((cn * 2) <= ratio) {
			cn *= 2;
		}

		return (int) cn;
	}
}
