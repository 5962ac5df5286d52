/*
 * Builds a URL query string by appending key=value pairs joined with &. String and Object values
 * are UTF-8 URL-encoded; int and long values are appended as digits, and keys are never encoded.
 */
package com.wellatix.net;

import java.net.URLEncoder;

public class UrlParams {

	private StringBuilder _query = new StringBuilder();

	/**
	 * Copies the other builder's current text, so later additions to either leave the other
	 * unchanged; null starts empty.
	 */
	public UrlParams(UrlParams params) {
		if (params != null)
			_query.append(params._query.toString());
	}

	public String getQueryStr() {
		return _query.toString();
	}

	public void addParam(String key, String value) throws Exception {
		// The separator goes before every pair but the first: adding a=1 then b=2 gives a=1&b=2.
		if (_query.length() != 0) {
			_query.append("&");
		}
		_query.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
	}

	public void addParam(String key, int value) {
		if (_query.length() != 0) {
			_query.append("&");
		}
		_query.append(key).append("=").append(value);
	}

	public void addParam(String key, long value) {
		if (_query.length() != 0) {
			_query.append("&");
		}
		_query.append(key).append("=").append(value);
	}

	public void addParam(String key, Object value) throws Exception {
		if (_query.length() != 0) {
			_query.append("&");
		}
		// String.valueOf turns a null value into the text null before encoding.
		_query.append(key).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
	}

}
