/*
 * Plain stand-in for ShareSDK's Wechat platform (WeChat friends, also WeChat sign-in), written for
 * this project from its callers; sharing and sign-in are those of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	@Override
	public String getName() {
		return NAME;
	}
}
