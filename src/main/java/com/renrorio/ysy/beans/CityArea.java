/*
 * Immutable pair of a city id and a goods count, both kept as the strings parsed from JSON.
 */
package com.renrorio.ysy.beans;

/**
 * 某分类在一个区域下的商品数量
 */
public class CityArea {
	private String cityid;
	private String count;

	public CityArea(String cityid, String count) {
		this.cityid = cityid;
		this.count = count;
	}

	public String getCityid() {
		return cityid;
	}

	public String getCount() {
		return count;
	}
}
