/*
 * Plain stand-in for Baidu's BDLocationListener (location device), written for this project from
 * its caller: receives the fixes of a LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
