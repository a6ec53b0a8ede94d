/*
 * Immutable goods row; every field is a string, and time holds seconds as text that
 * StringUtil.pareData turns into a date.
 */
package com.renrorio.ysy.beans;

public class GoodsListBean {
	private String id;
	private String name;
	private String price;
	private String area;
	private String time;

	public GoodsListBean(String id, String name, String price, String area, String time) {
		this.id = id;
		this.name = name;
		this.price = price;
		this.area = area;
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getArea() {
		return area;
	}

	public String getTime() {
		return time;
	}
}
