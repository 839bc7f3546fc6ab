/*
 * Plain stand-in for Baidu's map SDKInitializer (map renderer), written for this project from its
 * caller: there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
