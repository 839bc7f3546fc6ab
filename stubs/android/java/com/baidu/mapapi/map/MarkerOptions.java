/*
 * Plain stand-in for Baidu's MarkerOptions (map renderer), written for this project from its
 * caller: a marker's position and icon, which the stand-in map does not draw.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	/**
	 * The position is dropped in this stub, unlike Baidu's MarkerOptions, which keeps it for the
	 * marker.
	 */
	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
