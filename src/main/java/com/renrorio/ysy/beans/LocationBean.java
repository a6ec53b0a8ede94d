/*
 * Longitude and latitude kept as strings; when read from preferences they default to empty
 * strings.
 */
package com.renrorio.ysy.beans;

/**
 * 保存的定位经纬度
 */
public class LocationBean {
	private String lon;
	private String lat;

	public LocationBean(String lon, String lat) {
		this.lon = lon;
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public String getLat() {
		return lat;
	}
}
