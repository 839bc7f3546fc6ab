/*
 * Plain stand-in for Baidu's BDLocation (location device), written for this project from its
 * caller: one position fix as LocationClient reads it from the settings.
 */
package com.baidu.location;

public class BDLocation {

	/** The position could not be worked out. */
	public static final int TypeCriteriaException = 62;
	/** A fix from the network. */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;
	private final String addr;

	BDLocation(int locType, double latitude, double longitude, String province, String city,
			String district, String addr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.addr = addr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addr;
	}
}
