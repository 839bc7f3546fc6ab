/*
 * Plain stand-in for ShareSDK's SinaWeibo platform (Sina Weibo), written for this project from its
 * callers; sharing and sign-in are those of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
