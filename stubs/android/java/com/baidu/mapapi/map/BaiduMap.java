/*
 * Plain stand-in for Baidu's BaiduMap (map renderer), written for this project from its caller:
 * keeps the map status it is given (where the map is centred); nothing is drawn.
 */
package com.baidu.mapapi.map;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private MapStatus mapStatus;

	/**
	 * The map type is ignored in this stub.
	 */
	public void setMapType(int mapType) {
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
	}

	/** The status last set, or null. */
	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** Markers are not drawn. */
	public void addOverlay(OverlayOptions options) {
	}
}
