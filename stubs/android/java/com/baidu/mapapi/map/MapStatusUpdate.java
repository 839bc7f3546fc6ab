/*
 * Plain stand-in for Baidu's MapStatusUpdate (map renderer), written for this project from its
 * caller: a change of map status, made by MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
