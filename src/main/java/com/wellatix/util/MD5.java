package com.wellatix.util;

import java.security.MessageDigest;

/**
 * @ClassName: MD5
 * @Description: MD5 摘要
 */
public class MD5 {

	/**
	 * @Description UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String encryptMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
