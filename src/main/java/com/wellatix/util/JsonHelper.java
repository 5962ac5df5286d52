package com.wellatix.util;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: JsonHelper
 * @Description: 解析服务器返回的 Json
 */
public class JsonHelper {

	private static final Gson gson = new Gson();

	/**
	 * @Description 取出各键的值（文本）；root 为空时读顶层，否则读 root 对象里面。
	 *              Json null、缺少的键、无法解析的文本都得到 "null"，调用者据此判断失败。
	 * @param json
	 * @param keys
	 * @param root
	 * @return
	 */
	public static Map<String, Object> jsonStringToMap(String json, String[] keys, String root) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
			if (root != null) {
				obj = obj.optJSONObject(root);
			}
		} catch (Exception e) {
			obj = null;
		}
		for (String key : keys) {
			map.put(key, String.valueOf(value(obj, key)));
		}
		return map;
	}

	/**
	 * @Description 把数组 arrayName 中每个对象转成一个 Map，值保持解析出的类型（Boolean、Integer、String...）；
	 *              Json null 或缺少的键为 "null"；数组不存在或无法解析时返回空列表
	 * @param json
	 * @param keys
	 * @param arrayName
	 * @return
	 */
	public static List<Map<String, Object>> jsonStringToList(String json, String[] keys, String arrayName) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONArray array = new JSONObject(json).optJSONArray(arrayName);
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				for (String key : keys) {
					map.put(key, value(obj, key));
				}
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @Description 用 gson 解析成对象，无法解析时返回 null
	 */
	public static <T> T getmode(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 键的值；对象为空、缺键或 Json null 时为 "null" */
	private static Object value(JSONObject obj, String key) {
		Object v = obj == null ? null : obj.opt(key);
		return v == null || v == JSONObject.NULL ? "null" : v;
	}
}
