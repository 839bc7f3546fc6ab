/*
 * Loads network images into ImageViews. A cached bitmap is shown at once; otherwise one of three
 * shared worker threads downloads and decodes it, caches it by URL and posts it to the main
 * thread. A per-loader map keeps the last URL asked for each view, and the posted bitmap is
 * applied only if that URL still matches, so a recycled row never shows an older request's
 * picture.
 */
package com.BravoZa.tuimao.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 网络图片加载：后台线程下载并解码，内存缓存，回到主线程显示
 */
public class ImageLoader {

	/**
	 * Static, so every ImageLoader instance shares the same cached bitmaps.
	 */
	private static final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/** 每个ImageView最后请求的地址，列表复用时旧图片不会覆盖新图片 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ImgCallBack callBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imageView, Bitmap imgbitmap) {
			imageView.setImageBitmap(imgbitmap);
		}
	};

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			// A cache hit is applied on the calling thread, so DisplayImage must be called from
			// the main thread.
			callBack.resultImgCall(imageView, bitmap);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = download(url);
				// A failed download leaves the view's current image in place and caches nothing,
				// so the next call for this URL tries again.
				if (bmp == null) {
					return;
				}
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							callBack.resultImgCall(imageView, bmp);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns null on any connection, HTTP or decode failure, including a body BitmapFactory
	 * cannot decode. Each timeout is 10 s.
	 */
	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			KJLoger.exception(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
