/*
 * Static parsers that build each result from the raw response string. Required keys are read with
 * get methods, which throw; optional keys use opt methods with defaults. The screens catch
 * Exception around these calls, so a bad response becomes a null result.
 */
package com.renrorio.ysy.utils;

import com.renrorio.ysy.beans.CityArea;
import com.renrorio.ysy.beans.ClassBeans;
import com.renrorio.ysy.beans.GoodsListBean;
import com.renrorio.ysy.beans.ImgBean;
import com.renrorio.ysy.beans.InformationBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析后台返回的 JSON，缺少所需的键时抛出 JSONException
 */
public class Utils {

	/** 商品列表：{key:[{id,name,price,area,time}]} */
	public static List<GoodsListBean> analyGoodsList(String res, String key) throws JSONException {
		JSONArray array = new JSONObject(res).getJSONArray(key);
		List<GoodsListBean> list = new ArrayList<GoodsListBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// The id is required; the other fields use optString, which gives "" when the key is
			// absent.
			list.add(new GoodsListBean(item.getString("id"), item.optString("name"), item.optString("price"),
					item.optString("area"), item.optString("time")));
		}
		return list;
	}

	/** 分类或区域：{key:[{id,name,count,subclass:[...],citylist:[{cityid,count}]}]} */
	public static List<ClassBeans> analygetInforClassList(String res, String key) throws JSONException {
		// The array under key is required; each element is parsed by analyClassArray.
		return analyClassArray(new JSONObject(res).getJSONArray(key));
	}

	private static List<ClassBeans> analyClassArray(JSONArray array) throws JSONException {
		List<ClassBeans> list = new ArrayList<ClassBeans>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			ClassBeans beans = new ClassBeans();
			beans.setId(item.getString("id"));
			beans.setName(item.optString("name"));
			// A missing count defaults to "0" rather than "".
			beans.setCount(item.optString("count", "0"));
			JSONArray subclass = item.optJSONArray("subclass");
			if (subclass != null) {
				// Subclass arrays can nest to any depth, and each level is parsed by this same
				// method.
				beans.getSubclass().addAll(analyClassArray(subclass));
			}
			JSONArray citylist = item.optJSONArray("citylist");
			// The null test sits in the loop condition, so a missing citylist just leaves the list
			// empty.
			for (int j = 0; citylist != null && j < citylist.length(); j++) {
				JSONObject city = citylist.getJSONObject(j);
				beans.getCitylist().add(new CityArea(city.getString("cityid"), city.optString("count", "0")));
			}
			list.add(beans);
		}
		return list;
	}

	/** 活动详情：{key:{title,content,time,collect}} */
	public static InformationBean analyInformation_yi(String res, String key) throws JSONException {
		JSONObject item = new JSONObject(res).getJSONObject(key);
		// The object under key is required, but all of its fields are optional.
		return new InformationBean(item.optString("title"), item.optString("content"), item.optString("time"),
				item.optString("collect"));
	}

	/** 状态：{status:"1"}，"1" 成功 */
	public static String analyCheck(String res) throws JSONException {
		// getString converts a numeric status to text, so both 1 and "1" give "1".
		return new JSONObject(res).getString("status");
	}

	/** 图片：{list:[{path}]} */
	public static List<ImgBean> analyImgBean(String res) throws JSONException {
		JSONArray array = new JSONObject(res).getJSONArray("list");
		List<ImgBean> list = new ArrayList<ImgBean>();
		for (int i = 0; i < array.length(); i++) {
			// Every entry must have a path, or the whole parse throws.
			list.add(new ImgBean(array.getJSONObject(i).getString("path")));
		}
		return list;
	}
}
