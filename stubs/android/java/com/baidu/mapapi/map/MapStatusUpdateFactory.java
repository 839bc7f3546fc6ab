/*
 * Plain stand-in for Baidu's MapStatusUpdateFactory (map renderer), written for this project from
 * its caller.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
