/*
 * Shared helpers for building request parameters and reacting to server replies. Defaultparameter
 * and parameter build query strings through UrlParams, held in a static field that each call
 * replaces; showDialog shows a two-button prompt; toastshow and toast parse a JSON reply with
 * JsonHelper, show a toast on failure codes and return 1 or -1.
 */
package com.wellatix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

import com.wellatix.net.UrlParams;

import java.util.Map;

/**
 * @ClassName: Utils
 * @Description: 通用的类
 */
public class Utils {

	private static UrlParams params;

	/**
	 * 
	 * @Description 默认参数
	 * @param name
	 * @param password
	 * @return
	 */
	public static String Defaultparameter(String name, String password) {
		params = new UrlParams(null);
		String paramstr = null;
		try {
			params.addParam("ssid", name);
			// The one timestamp is both sent as sdate and hashed with name and password into
			// stoken, so the two values stay consistent.
			long time = System.currentTimeMillis();
			params.addParam("sdate", time);
			params.addParam("stoken", MD5.encryptMD5(name + password + time));
			paramstr = params.getQueryStr();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramstr;

	}

	/**
	 * @Description 字符串去掉最后一位
	 * @param str
	 * @return
	 */
	public static String getsubstr(String str) {

		// Example: "a,b," gives "a,b"; an empty string returns null and a null argument throws
		// NullPointerException.
		if (str.length() != 0) {

			return str.substring(0, str.length() - 1);
		}
		return null;
	}

	/**
	 * 
	 * @Description 添加参数！
	 * @param key
	 * @param value
	 * @return
	 */
	public static String parameter(String[] key, Object[] value) {
		params = new UrlParams(null);
		String paramstr = null;
		try {
			// Keys and values pair by index and every value goes through the Object overload, so
			// numbers are URL-encoded as text; a shorter value array throws inside the try, so
			// null is returned.
			for (int i = 0; i < key.length; i++) {
				params.addParam(key[i], value[i]);
			}
			paramstr = params.getQueryStr();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramstr;

	}

	/**
	 * @Description 显示提示对话框
	 * @param context
	 * @param msg
	 */
	public static void showDialog(Context context, String msg) {

		// Both buttons only dismiss the dialog; no choice is reported back to the caller.
		new AlertDialog.Builder(context).setMessage(msg).setTitle("提示").setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		}).setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * @Description 根据返回码提示，成功返回1，否则返回-1
	 * @param context
	 * @param request
	 * @return
	 */
	public static int toastshow(Context context, String request) {
		Map<String, Object> map = JsonHelper.jsonStringToMap(request, Default.result_msg_mt, null);
		// Code 0 still returns -1 when the participants text is shorter than five characters, e.g.
		// a value whose text is "[]" has length 2; code 10009 and every other code show different
		// busy messages.
		if (map.get("return_code").toString().equals("0")) {

			if (map.get("participants").toString().length() < 5) {

				Toast.makeText(context, "当前会议中以没有也会人", Toast.LENGTH_LONG).show();

				return -1;
			}

			

		} else if (map.get("return_code").toString().equals("10009")) {

			Toast.makeText(context, "任务过多,系统繁忙", Toast.LENGTH_LONG).show();

			return -1;
		} else {

			Toast.makeText(context, "系统繁忙,稍后重试", Toast.LENGTH_LONG).show();

			return -1;
		}
		return 1;
	}

	public static int toast(Context context, String request) {
		Map<String, Object> map = JsonHelper.jsonStringToMap(request, Default.result_msg, null);
		// Same code handling as toastshow without the participants check: only code 0 returns 1.
		if (!map.get("return_code").toString().equals("0")) {

			if (map.get("return_code").toString().equals("10009")) {

				Toast.makeText(context, "任务过多,系统繁忙", Toast.LENGTH_LONG).show();

				return -1;
			} else {

				Toast.makeText(context, "系统繁忙,稍后重试", Toast.LENGTH_LONG).show();

				return -1;
			}

		}
		return 1;
	}

}
