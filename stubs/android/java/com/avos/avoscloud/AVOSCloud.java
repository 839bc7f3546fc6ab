/*
 * Plain stand-in for LeanCloud's AVOSCloud (push and analytics service), written for this project
 * from its callers: initialize keeps the application context that the push receiver builds its
 * notifications with. No service is contacted.
 */
package com.avos.avoscloud;

import android.content.Context;

public final class AVOSCloud {

	public static Context applicationContext;

	private AVOSCloud() {
	}

	/**
	 * applicationId and clientKey are ignored here, unlike LeanCloud, which uses them to identify
	 * the app to its service.
	 */
	public static void initialize(Context context, String applicationId, String clientKey) {
		applicationContext = context.getApplicationContext() != null
				? context.getApplicationContext() : context;
	}
}
