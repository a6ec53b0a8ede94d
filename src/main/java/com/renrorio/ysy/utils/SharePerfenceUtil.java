/*
 * Static accessors over one private preferences file named "ysy". An id/name pair is stored under
 * key_id and key_name, and getBeans reads the pair back into a ClassBeans.
 */
package com.renrorio.ysy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrorio.ysy.beans.ClassBeans;
import com.renrorio.ysy.beans.LocationBean;

/**
 * 本地保存的设置：更新标记、选择的城市、定位、刷新时间、登录用户
 */
public class SharePerfenceUtil {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("ysy", Context.MODE_PRIVATE);
	}

	private static ClassBeans getBeans(Context context, String key) {
		ClassBeans beans = new ClassBeans();
		// A missing key comes back as null, so an absent pair gives a bean whose id and name are
		// both null.
		beans.setId(getPreferences(context).getString(key + "_id", null));
		beans.setName(getPreferences(context).getString(key + "_name", null));
		return beans;
	}

	public static boolean getUpdateGoodsData(Context context) {
		return getPreferences(context).getBoolean("update_goods_data", false);
	}

	public static void clearUpdateGoodsData(Context context) {
		// commit writes synchronously before it returns.
		getPreferences(context).edit().remove("update_goods_data").commit();
	}

	/** 选择的城市，未选择时为 null */
	public static ClassBeans getChooseTargetCity(Context context) {
		ClassBeans city = getBeans(context, "city");
		// Null only when both id and name are missing; a bean with just one of them is still
		// returned.
		return city.getId() == null && city.getName() == null ? null : city;
	}

	public static LocationBean getLocationInfo(Context context) {
		// Missing coordinates default to empty strings, never to null.
		return new LocationBean(getPreferences(context).getString("lon", ""), getPreferences(context).getString("lat", ""));
	}

	public static long getUpdateTime(Context context, String type) {
		// The type is appended to the key, so type "goods" reads "update_timegoods"; 0 means the
		// time was never set.
		return getPreferences(context).getLong("update_time" + type, 0);
	}

	public static void setUpdateTime(Context context, long time, String type) {
		getPreferences(context).edit().putLong("update_time" + type, time).commit();
	}

	/** 登录用户，未登录时 id 为 null */
	public static ClassBeans getUserInfo(Context context) {
		return getBeans(context, "user");
	}

	public static void setUserInfo(Context context, ClassBeans user) {
		// Overwrites the stored user; nothing in this class removes it.
		getPreferences(context).edit().putString("user_id", user.getId()).putString("user_name", user.getName()).commit();
	}
}
