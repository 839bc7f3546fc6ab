/*
 * Plain stand-in for ShareSDK's PlatformActionListener (sharing and sign-in service), written for
 * this project from its callers: how a Platform reports the end of a share or sign-in.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
