/*
 * Holds one image path parsed from the "list" array.
 */
package com.renrorio.ysy.beans;

public class ImgBean {
	private String path;

	public ImgBean(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
