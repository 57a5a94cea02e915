/*
 * Fetches an image with a GET through Volley, where the body is JSON whose data field holds the
 * image as Base64, and returns it as a bitmap with corners rounded at radius 8.
 * parseNetworkResponse runs decodeResponse under a lock shared by all instances. decodeResponse
 * decodes at full size, or, when a bound is set, reads the bounds, sizes the target with
 * computeTargetDimension, subsamples with calculateSampleSize and scales down what remains.
 * Failures become ParseError responses, and a bitmap reaches the listener through deliverResponse
 * and deliverBitmap.
 */
package base.utils.image.fixedcorner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import base.utils.BitmapUtils;

/**
 * 按比例压缩图片并处理圆角的图片请求
 * 响应内容为JSON，图片以Base64编码存放在data字段中
 */
public class FixedCornerBitmapRequest extends Request<Bitmap> {
	// 超时时间为1秒
	private static final int TIMEOUT_MS = 1000;
	// 最大尝试次数
	private static final int MAX_RETRIES = 2;
	// 退回最大数
	private static final float BACKOFF_MULTIPLIER = 2f;

	// 回调接口（高度重用）
	private final Response.Listener<Bitmap> callback;
	/**
	 * Applied as inPreferredConfig only when both bounds are 0; the resizing path decodes with the
	 * decoder's default config.
	 */
	private final Bitmap.Config decodeConfig;
	/**
	 * Bounds in pixels. A 0 leaves that side free, and 0 for both skips resizing.
	 */
	private final int maxWidth;
	private final int maxHeight;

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
	 */
	public FixedCornerBitmapRequest(String url, Response.Listener<Bitmap> successListener,
			int maxWidth, int maxHeight, Bitmap.Config decodeConfig,
			Response.ErrorListener errorListener) {
		// 引用父类构造方式（默认为Get获取的方式）
		super(Method.GET, url, errorListener);
		// 设置重试策略
		setRetryPolicy(new DefaultRetryPolicy(
				TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULTIPLIER));
		// Under the policy above, Volley tries once and then retries up to two times, each retry
		// raising the timeout by the multiplier: 1000, then 3000, then 9000 ms.
		this.callback = successListener;
		this.decodeConfig = decodeConfig;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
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
		// Called once per side with the arguments swapped. For 200x200 bounds and an 800x400
		// image, the width stays 200 because 200*0.5 fits. The height call has scale 2, finds 400
		// > 200 and returns 200/2 = 100. A nonzero first bound with a zero second is returned as
		// is, and the result may exceed the original size.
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
			// OutOfMemoryError is not an Exception, so decodeResponse's catch-all misses it; it is
			// logged with the body size and URL and turned into a ParseError here.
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
			String jsonString = new String(response.data, 
					HttpHeaderParser.parseCharset(response.headers));
			// 取出变量为data的值
			JSONObject sellerUname = new JSONObject(jsonString);
			String bitmapBase64 = sellerUname.getString("data");
			byte[] baseData = Base64.decode(bitmapBase64, Base64.DEFAULT);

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
				// For a 1000x500 image with a 300x150 target the sample size is 2, giving a
				// 500x250 decode that the step below scales to 300x150.
				bicfc.inSampleSize = calculateSampleSize(actualWidth,
						actualHeight, desiredWidth, desiredHeight);

				Bitmap decoded_bitmap = BitmapFactory.decodeByteArray(
						baseData, 0, baseData.length, bicfc);

				// Only shrinks. A decode already within the target, as with an image smaller than
				// the bounds, is kept.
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
			// After rounding, the unrounded bitmap is recycled and only the result of
			// toRoundCorner is returned.
			if (loadedBitmap == null) {
				return Response.error(new ParseError(response));
			} else {
				tmp_bitmap = BitmapUtils.toRoundCorner(loadedBitmap, 8.0F);
				loadedBitmap.recycle();
				loadedBitmap = tmp_bitmap;
			}

			return Response.success(loadedBitmap, 
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}catch (Exception e) {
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
		// Using the smaller ratio means subsampling shrinks neither side below its target. The
		// loop returns the largest power of two not above that ratio: ratio 4 goes 1, 2, 4 and
		// stops since 8 > 4, and any ratio below 2 gives 1.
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
