/*
 * Plain stand-in for ShareSDK's Douban platform (Douban), written for this project from its
 * callers; sharing and sign-in are those of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.douban;

import cn.sharesdk.framework.Platform;

public class Douban extends Platform {

	public static final String NAME = "Douban";

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
