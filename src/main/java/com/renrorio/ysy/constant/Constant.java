/*
 * Process-wide mutable statics shared between screens, plus the image cache directory as a file
 * URI.
 */
package com.renrorio.ysy.constant;

import android.os.Environment;

public class Constant {
	/** 首页进入商品列表时设置的分类 */
	public static boolean fromhome = false;
	/**
	 * id and name go together with fromhome and start empty.
	 */
	public static String id = "";
	public static String name = "";
	/** 图片本地缓存目录，文件名为远程路径的 MD5 */
	public static final String IMG_CACHE_PATH = "file://" + Environment.getExternalStorageDirectory().getPath() + "/ysy/imgcache/";
}
