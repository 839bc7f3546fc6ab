/*
 * Plain stand-in for ShareSDK's WechatHelper, written for this project from its callers: holds the
 * ShareParams type that the WeChat platforms' own ShareParams extend.
 */
package cn.sharesdk.wechat.utils;

import cn.sharesdk.framework.Platform;

public final class WechatHelper {

	private WechatHelper() {
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
