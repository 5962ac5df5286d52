/*
 * Reads and writes string values in the single private preferences file named by
 * Default.SP_filename. Each method fetches the preferences object from the given Context on every
 * call and stores it, with its editor, in static fields that later calls overwrite; each method
 * assigns them before use, so nothing carries over between calls. Writes go through commit, which
 * writes synchronously.
 */
package com.wellatix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: SharedPreferencesUtil
 * @Description: 数据文件存储（公共控制类）
 */
public class SharedPreferencesUtil {

	private static SharedPreferences sp;
	private static Editor editor;

	/**
	 * 保存用户登录状态
	 * 
	 * @param context
	 * @param keyname
	 *            保存的键
	 * @param keyvalue
	 *            保存的值
	 */
	public static void setLoginNameAndPass(Context context, String[] keyname, String[] keyvalue) {
		sp = context.getSharedPreferences(Default.SP_filename, Context.MODE_PRIVATE);
		editor = sp.edit();
		// keyname and keyvalue pair by index; a value array shorter than the key array throws
		// ArrayIndexOutOfBoundsException before commit, so nothing is written.
		for (int i = 0; i < keyname.length; i++) {
			editor.putString(keyname[i], keyvalue[i]);
		}
		// commit returns a success flag that this method does not pass back.
		editor.commit();

	}

	/**
	 * 获取保存的登录状态
	 * 
	 * @param context
	 * @param keyname
	 * @return
	 */
	public static Map<String, Object> getLoginNameAndPass(Context context, String[] keyname) {
		sp = context.getSharedPreferences(Default.SP_filename, Context.MODE_PRIVATE);

		Map<String, Object> map = new HashMap<String, Object>();

		for (int i = 0; i < keyname.length; i++) {
			// Missing keys map to null rather than being left out, so the map has one entry per
			// distinct key.
			map.put(keyname[i], sp.getString(keyname[i], null));
		}

		return map;

	}

	/**
	 * 获取保存的IP或域名
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getvalue(Context context, String key) {
		sp = context.getSharedPreferences(Default.SP_filename, Context.MODE_PRIVATE);
		// Returns null when the key was never saved; IpConfig.getIp relies on that to fall back to
		// config.properties.
		return sp.getString(key, null);

	}

	/**
	 * 填入IP或域名
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setvalue(Context context, String key, String value) {

		sp = context.getSharedPreferences(Default.SP_filename, Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putString(key, value);
		editor.commit();

	}

}
