/*
 * Plain stand-in for ShareSDK's TencentWeibo platform (Tencent Weibo), written for this project
 * from its callers; sharing and sign-in are those of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

	public static final String NAME = "TencentWeibo";

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
