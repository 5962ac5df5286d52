/*
 * Reads this app's versionName from the package manager.
 */
package com.wellatix.util;

import android.content.Context;

/**
 * @ClassName: PackageUtils
 * @Description: 应用包信息
 */
public class PackageUtils {

	/**
	 * @Description 清单中的 versionName，取不到时为 ""
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as the package not being found, gives an empty string.
			return "";
		}
	}
}
