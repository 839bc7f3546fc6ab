/*
 * Stand-in for KJFrame's SystemTool, written for this project from its callers: app version from
 * the PackageManager, network state from the ConnectivityManager, device id, OS version and a
 * dial screen for a number.
 */
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class SystemTool {

	private SystemTool() {
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static String getAppVersionName(Context context) {
		String name = packageInfo(context).versionName;
		return name == null ? "" : name;
	}

	@SuppressWarnings("deprecation")
	public static int getAppVersionCode(Context context) {
		return packageInfo(context).versionCode;
	}

	/** True when there is an active, connected network. */
	@SuppressWarnings("deprecation")
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The phone's device id; where the system refuses it, the ANDROID_ID instead, and "" when
	 * neither is available.
	 */
	@SuppressWarnings("deprecation")
	public static String getPhoneIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (RuntimeException e) {
			id = null;
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** Opens the dialer with the number filled in. */
	public static void call(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
