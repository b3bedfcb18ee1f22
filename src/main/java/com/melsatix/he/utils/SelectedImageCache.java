/*
 * Returns video thumbnails from three levels: a memory map of soft references, then an image file
 * on the SD card, then a newly generated thumbnail. A cache hit returns the Drawable at once. A
 * miss returns null, and the generated Drawable arrives later through ImageCallback2 on the thread
 * that called loadDrawable. The cache map and the thread pool are static, so every caller shares
 * them through the single instance from getInstance. A static helper also URL-encodes the runs of
 * Chinese characters in a string.
 */
package com.melsatix.he.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * porpuse:获取缓存在sdcard 或 手机ram中的视频缩略图，缓存中没有则生成
 * 
 */
public class SelectedImageCache {
	private String TAG = "ImageCache";
	private static SelectedImageCache mImageCache = null;
	/**
	 * Keyed by video path; a soft reference the garbage collector has cleared falls through to the
	 * SD lookup instead of returning null early.
	 */
	private static Map<String, SoftReference<Drawable>> imageCache;
	static Context context;
	private static ExecutorService executorService;
	private Handler mHandler = new Handler();

	/**
	 * The static context is replaced on every call, even when the instance already exists, so
	 * later thumbnail work uses the most recent context.
	 */
	public static SelectedImageCache getInstance(Context con) {
		context = con;
		if (mImageCache == null) {
			synchronized (SelectedImageCache.class) {
				if (mImageCache == null) {
					mImageCache = new SelectedImageCache();
				}
			}
		}
		return mImageCache;
	}

	private SelectedImageCache() {
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		executorService = Executors.newFixedThreadPool(3);
	}

	/**
	 * The view's tag must hold the video path string, which is the key at every cache level. The
	 * Handler is created on the calling thread, so that thread needs a Looper.
	 */
	public Drawable loadDrawable(final ImageView imgView,
			final ImageCallback2 imageCallback) {
		final String url = (String) imgView.getTag();
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, url);
			}
		};
		if (imageCache == null)
			imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

		if (imageCache.containsKey(url)) {
			SoftReference<Drawable> softReference = imageCache.get(url);
			if (softReference.get() != null) {
				Log.d(TAG, "load from soft");
				return softReference.get();
			}
		}
		// 本地取
		if (SDKCache.SDisOK()) {
			// An existing file is scaled through BitmapUtil, put back into the memory map and
			// returned, so later calls hit the faster level.
			File file = SDKCache.getSDFilePath(url);
			if (file.exists()) {
				try {
					Drawable d = new BitmapDrawable(BitmapUtil
							.getSmallBitmap2(file.toString()));
					/** 本地有值放入缓存中 **/
					if (d != null) {
						L.d(TAG, "read a SDfile");
						imageCache.put(url, new SoftReference<Drawable>(d));
						return d;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/** 本地没有，生成视频缩略图 **/
		if (executorService == null)
			executorService = Executors.newFixedThreadPool(3);
		executorService.submit(new Runnable() {
			@Override
			public void run() {

				// Thumbnail sizes of 79 and 120 dp are converted to pixels for this device before
				// the thumbnail is generated.
				Bitmap bb = VedioUtils
						.createVideoThumbnail(
								url,
								Cutils.dip2px(context, 79.0F),
								Cutils.dip2px(context, 120.0F));
				// The new bitmap is written to the SD cache before it is wrapped, so the next miss
				// in memory can be served from the file.
				SDKCache.savePic(bb, url);
				BitmapDrawable drawable_temp = new BitmapDrawable(context
						.getApplicationContext().getResources(), bb);
				if (drawable_temp != null) {
					imageCache.put(url, new SoftReference<Drawable>(
							drawable_temp));
					// The drawable travels as message.obj to the handler created in loadDrawable,
					// which passes it with the captured url to imageLoaded.
					Message message = handler.obtainMessage(0, drawable_temp);
					handler.sendMessage(message);
				}

			}
		});
		Log.d(TAG, "ok");
		return null;
	}

	public interface ImageCallback {
		public Drawable imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public interface ImageCallback2 {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	// 用来把String值中的汉字抽出来的正则表达式
	private static String zhPattern = "[\u4e00-\u9fa5]+";

	/**
	 * Only runs matching zhPattern are replaced by their URL encoding; other text, including "/"
	 * and spaces, is kept. With UTF-8, "a/中b" becomes "a/%E4%B8%ADb". URLEncoder output has no "$"
	 * or "\", so appendReplacement copies it as written.
	 */
	public static String encode(String str, String charset)
			throws UnsupportedEncodingException {
		Pattern p = Pattern.compile(zhPattern);
		Matcher m = p.matcher(str);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(b, URLEncoder.encode(m.group(0),
					charset));
		}

		m.appendTail(b);

		return b.toString();
	}

}
