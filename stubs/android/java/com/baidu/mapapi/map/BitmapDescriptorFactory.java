/*
 * Plain stand-in for Baidu's BitmapDescriptorFactory (map renderer), written for this project from
 * its caller.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/**
	 * resourceId is ignored in this stub, so every icon is the same empty descriptor; ShareSDK's
	 * Baidu counterpart builds the icon from that resource.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
