/*
 * Stand-in for KJFrame's KJBitmap, written for this project from its callers: downloads an image
 * over HTTP(S) on a background thread, decodes it, keeps it in a memory cache shared by all
 * instances (keyed by URL) and shows it on the view from the main thread. A list row's view that
 * was handed a newer URL meanwhile is left alone.
 */
package org.kymjs.kjframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.bitmap.BitmapCreate;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class KJBitmap {

	private static final int TIMEOUT = 10000;

	/**
	 * This cache is unbounded and memory only, and is emptied only by cleanCache(). KJFrame's
	 * KJBitmap, by contrast, bounds its memory cache and also caches images on disk.
	 */
	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();

	/** The URL each view waits for; a late answer for an older URL is not shown. */
	private static final Map<View, String> wanted = new WeakHashMap<View, String>();

	private static final ExecutorService loader = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "KJBitmap-loader");
					t.setDaemon(true);
					return t;
				}
			});

	public void display(View view, String url) {
		display(view, url, 0, 0, 0, null);
	}

	public void display(View view, String url, BitmapCallBack callBack) {
		display(view, url, 0, 0, 0, callBack);
	}

	/**
	 * width and height above 0 sample the image down to about that size; loadingRes above 0 is
	 * shown while loading and stays when loading fails.
	 */
	public void display(View view, String url, int width, int height, int loadingRes) {
		display(view, url, width, height, loadingRes, null);
	}

	private void display(final View view, final String url, final int width, final int height,
			int loadingRes, final BitmapCallBack callBack) {
		Bitmap cached = getMemoryCache(url);
		if (cached != null) {
			synchronized (wanted) {
				wanted.remove(view);
			}
			setImage(view, cached);
			if (callBack != null) {
				callBack.onSuccess(cached);
				callBack.onFinish();
			}
			return;
		}
		if (loadingRes > 0) {
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(loadingRes);
			} else {
				view.setBackgroundResource(loadingRes);
			}
		}
		synchronized (wanted) {
			wanted.put(view, url);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		loader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Exception error = null;
				try {
					bitmap = download(url, width, height);
				} catch (Exception e) {
					error = e;
				}
				final Bitmap result = bitmap;
				final Exception failure = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						boolean current;
						synchronized (wanted) {
							current = url.equals(wanted.get(view));
							if (current) {
								wanted.remove(view);
							}
						}
						if (result != null) {
							putMemoryCache(url, result);
							if (current) {
								setImage(view, result);
							}
							if (callBack != null) {
								callBack.onSuccess(result);
							}
						} else {
							KJLoger.debug("KJBitmap failed " + url + ": " + failure);
							if (callBack != null) {
								callBack.onFailure(failure);
							}
						}
						if (callBack != null) {
							callBack.onFinish();
						}
					}
				});
			}
		});
	}

	/** The bitmap loaded before from url, or null. */
	public Bitmap getMemoryCache(String url) {
		if (url == null) {
			return null;
		}
		synchronized (memoryCache) {
			return memoryCache.get(url);
		}
	}

	/**
	 * Writes the image at url to path, loading it first if it is not cached. Blocks: the callers
	 * run it off the main thread. The two flags are passed as false by every caller and change
	 * nothing here.
	 */
	public void saveImage(Context cxt, String url, String path, boolean flag1, boolean flag2) {
		try {
			Bitmap bitmap = getMemoryCache(url);
			if (bitmap == null) {
				bitmap = download(url, 0, 0);
				putMemoryCache(url, bitmap);
			}
			FileUtils.bitmapToFile(bitmap, path);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	public void cleanCache() {
		synchronized (memoryCache) {
			memoryCache.clear();
		}
	}

	private static void putMemoryCache(String url, Bitmap bitmap) {
		synchronized (memoryCache) {
			memoryCache.put(url, bitmap);
		}
	}

	private static void setImage(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	private static Bitmap download(String url, int width, int height) throws IOException {
		if (url == null || url.length() == 0) {
			throw new IOException("no image url");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			Bitmap bitmap = BitmapCreate.bitmapFromStream(conn.getInputStream(), width, height);
			if (bitmap == null) {
				throw new IOException("not an image: " + url);
			}
			return bitmap;
		} finally {
			conn.disconnect();
		}
	}
}
