/*
 * Plain stand-in for ShareSDK's ShareSDK entry class (sharing and sign-in service), written for
 * this project from its callers: hands out one Platform object per platform name. nextResult lets
 * a test make the next share or sign-in end in onCancel or onError instead of onComplete.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public final class ShareSDK {

	public static final int RESULT_COMPLETE = 0;
	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_ERROR = 2;

	/** How the next platform action ends; set back to RESULT_COMPLETE once it is used. */
	public static volatile int nextResult = RESULT_COMPLETE;

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	/**
	 * Does nothing in this stub, unlike ShareSDK, which sets up the SDK and its platform settings
	 * here before any platform is used.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	/** The platform called name, or null for a name the stand-in does not know. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = create(name);
			if (platform != null) {
				platforms.put(name, platform);
			}
		}
		return platform;
	}

	private static Platform create(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		} else if (WechatFavorite.NAME.equals(name)) {
			return new WechatFavorite();
		} else if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (QZone.NAME.equals(name)) {
			return new QZone();
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		} else if (TencentWeibo.NAME.equals(name)) {
			return new TencentWeibo();
		} else if (Renren.NAME.equals(name)) {
			return new Renren();
		} else if (Douban.NAME.equals(name)) {
			return new Douban();
		}
		return null;
	}
}
