/*
 * Plain stand-in for ShareSDK's PlatformDb, written for this project: the signed-in account of a
 * Platform. The stand-in signs everyone in as one fixed local test user per platform.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private final String platformName;
	private boolean valid;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getUserId() {
		return valid ? platformName.toLowerCase() + "_test_user" : null;
	}

	public String getUserName() {
		return valid ? platformName + "测试用户" : null;
	}

	public String getUserIcon() {
		// The icon is always empty in this stub, unlike ShareSDK, which gives the signed-in
		// account's avatar URL.
		return valid ? "" : null;
	}
}
