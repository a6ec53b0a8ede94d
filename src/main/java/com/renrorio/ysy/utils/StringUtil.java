/*
 * Formats times as dates in the device's default time zone.
 */
package com.renrorio.ysy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	/** 毫秒时间格式化为 年-月-日 时:分:秒 */
	public static String pareHMSData(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** 后台返回的秒数时间格式化为 年-月-日，不是数字时原样返回 */
	public static String pareData(String time) {
		try {
			// Seconds are multiplied by 1000 to get milliseconds; for example "86400" is
			// 1970-01-02 in UTC.
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time) * 1000));
		} catch (NumberFormatException e) {
			// Non-numeric text, including null, is returned unchanged.
			return time;
		}
	}
}
