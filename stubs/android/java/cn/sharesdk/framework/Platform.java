/*
 * Plain stand-in for ShareSDK's Platform (sharing and sign-in service), written for this project
 * from its callers. Nothing leaves the device: share(...) completes at once, authorize() and
 * showUser(...) sign in a fixed local test user (see PlatformDb). The listener hears the end on
 * the main thread: onComplete, or onCancel / onError when a test set ShareSDK.nextResult.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	/** Share type for a web page link (the callers also pass it as the literal 4). */
	public static final int SHARE_WEBPAGE = 4;

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 2;
	public static final int ACTION_SHARE = 3;

	private PlatformActionListener listener;
	private final PlatformDb db = new PlatformDb(getName());

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Single sign-on switch; the stand-in signs in the same way either way. */
	public void SSOSetting(boolean disable) {
	}

	/** Following an account needs the service; the stand-in does nothing. */
	public void followFriend(String account) {
	}

	public void share(ShareParams params) {
		finish(ACTION_SHARE, new HashMap<String, Object>(params.values), false);
	}

	public void authorize() {
		finish(ACTION_AUTHORIZING, new HashMap<String, Object>(), true);
	}

	/** Signs in if needed and reports the test user's profile. */
	public void showUser(String account) {
		finish(ACTION_USER_INFOR, null, true);
	}

	private void finish(final int action, final HashMap<String, Object> res, final boolean signIn) {
		final int result = ShareSDK.nextResult;
		ShareSDK.nextResult = ShareSDK.RESULT_COMPLETE;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result == ShareSDK.RESULT_COMPLETE && signIn) {
					db.setValid(true);
				}
				if (listener == null) {
					return;
				}
				if (result == ShareSDK.RESULT_CANCEL) {
					listener.onCancel(Platform.this, action);
				} else if (result == ShareSDK.RESULT_ERROR) {
					listener.onError(Platform.this, action,
							new IllegalStateException(getName() + " action failed"));
				} else {
					listener.onComplete(Platform.this, action, res != null ? res : userInfo());
				}
			}
		});
	}

	private HashMap<String, Object> userInfo() {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("openid", db.getUserId());
		info.put("unionid", "union_" + db.getUserId());
		info.put("nickname", db.getUserName());
		info.put("headimgurl", db.getUserIcon());
		info.put("sex", Integer.valueOf(1));
		return info;
	}

	/** What to share; each platform's ShareParams extends it. */
	public static class ShareParams {

		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			values.put("shareType", Integer.valueOf(shareType));
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}

		@Override
		public String toString() {
			return values.toString();
		}
	}
}
