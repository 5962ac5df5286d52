/*
 * Resolves the server base address and request paths. A static block loads config.properties from
 * the classpath once; getIp prefers a rootPath saved in shared preferences and falls back to the
 * file's value, getPath appends a per-key suffix to that base, and UpdateDomain saves a new
 * rootPath. A Context has to be registered through the one-argument constructor before the static
 * methods run, since each preference read or write uses it.
 */
package com.wellatix.net;

import android.content.Context;

import com.wellatix.util.SharedPreferencesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * @ClassName: IpConfig
 * @Description: 获取资源配置IP地址
 */
public class IpConfig {

	private static Properties properties;
	private static InputStream inputStream;
	private static Context context;

	static {
		properties = new Properties();
		try {
			inputStream = IpConfig.class.getClassLoader().getResourceAsStream(
					"config.properties");
			properties.load(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public IpConfig() {
	}

	public IpConfig(Context context) {
		// Only the first non-null Context is kept; later constructions leave it unchanged.
		if (IpConfig.context == null) {
			IpConfig.context = context;
		}
	}

	public static String getIp() {
		return SharedPreferencesUtil.getvalue(context, "rootPath") == null ? properties
				.getProperty("rootPath") : SharedPreferencesUtil.getvalue(
				context, "rootPath");
	}

	public static String getPath(String key) {
		// The property value is appended with no separator handling, so the base must end in
		// whatever the suffix expects; a missing key appends the text null.
		return getIp() + properties.getProperty(key);
	}

	/**
	 * 修改为外网
	 * 
	 * @param ip
	 */
	public static void UpdateDomain(String ip) {

		SharedPreferencesUtil.setvalue(context, "rootPath", "http://api." + ip
				+ ":6080/wellatix/");

	}
}
