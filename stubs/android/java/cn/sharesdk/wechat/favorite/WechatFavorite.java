/*
 * Plain stand-in for ShareSDK's WechatFavorite platform (WeChat favourites), written for this
 * project from its callers; sharing and sign-in are those of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatHelper;

public class WechatFavorite extends Platform {

	public static final String NAME = "WechatFavorite";

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends WechatHelper.ShareParams {
	}
}
