/*
 * Plain stand-in for ShareSDK's WechatMoments platform (WeChat moments), written for this project
 * from its callers; sharing and sign-in are those of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatHelper;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends WechatHelper.ShareParams {
	}
}
