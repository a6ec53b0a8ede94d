/*
 * Tree node with id, name and count strings, used for classes, areas, cities and users. Children
 * live in subclass and per-city counts live in citylist.
 */
package com.renrorio.ysy.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类、区域、城市与用户共用的 id/name 数据
 */
public class ClassBeans {
	private String id;
	private String name;
	private String count;
	/**
	 * Never null and has no setter; parsers and the database helper fill it in place through
	 * getSubclass.
	 */
	private List<ClassBeans> subclass = new ArrayList<ClassBeans>();
	/**
	 * Filled in place through getCitylist; it stays empty when the JSON has no citylist.
	 */
	private ArrayList<CityArea> citylist = new ArrayList<CityArea>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<ClassBeans> getSubclass() {
		return subclass;
	}

	public ArrayList<CityArea> getCitylist() {
		return citylist;
	}
}
