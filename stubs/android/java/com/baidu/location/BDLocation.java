/*
 * Plain stand-in for Baidu's BDLocation (location device), written for this project from its
 * caller: one position fix as LocationClient reads it from the settings.
 */
package com.baidu.location;

public class BDLocation {

	private final String province;
	private final String city;

	BDLocation(String province, String city) {
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
