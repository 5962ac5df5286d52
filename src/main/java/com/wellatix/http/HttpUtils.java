/*
 * Sends URL-encoded form POSTs on one new thread per call and hands the body text to a callback on
 * that same thread, so callers must move to the UI thread themselves before touching views. Every
 * failure, from a timeout to a non-200 status, turns into an empty string instead of an exception.
 */
package com.wellatix.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @ClassName: HttpUtils
 * @Description: 网络请求（表单 POST，子线程执行）
 */
public class HttpUtils {

	/**
	 * In milliseconds, used for both connect and read, so each phase may take up to 10 s.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * 请求结束的回调，在子线程中调用
	 */
	public interface CallBack {
		void onRequestComplete(String result);
	}

	/**
	 * @Description 在新线程中 POST 已编码的表单参数，把返回内容交给回调；失败时交给回调 ""
	 * @param url
	 * @param params 形如 a=1&b=2
	 * @param callBack
	 */
	public static void doPostAsyn(final String url, final String params, final CallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				String result = doPost(url, params);
				// With a null callback the request is still sent; only the result is dropped.
				if (callBack != null) {
					callBack.onRequestComplete(result);
				}
			}
		}.start();
	}

	/**
	 * @Description 同步 POST，返回响应体；异常或非 200 返回 ""
	 */
	private static String doPost(String url, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Null params send an empty body, and the bytes are counted before sending so the
			// declared length matches exactly.
			byte[] body = (params == null ? "" : params).getBytes("UTF-8");
			// Streams the body with this exact length instead of buffering it, which also sets
			// Content-Length.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any other status, 201 and 204 included, is treated as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads 4 KB chunks until end of stream and decodes only once at the end, so
			// multi-byte UTF-8 characters split across chunks stay intact.
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				// Runs on every path, including the early return for a non-200 status.
				conn.disconnect();
			}
		}
	}
}
