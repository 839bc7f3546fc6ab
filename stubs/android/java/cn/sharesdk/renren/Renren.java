/*
 * Plain stand-in for ShareSDK's Renren platform (Renren), written for this project from its
 * callers; sharing and sign-in are those of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.renren;

import cn.sharesdk.framework.Platform;

public class Renren extends Platform {

	public static final String NAME = "Renren";

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
