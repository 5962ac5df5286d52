/*
 * Holds app-wide constants and static state shared across screens: plain numbers, the preferences
 * file name, key arrays used to pick fields out of JSON results and records, the logged-in user
 * maps, and several id lists that track checked contacts. Each notIn method scans one of those
 * lists linearly and returns true when the id is absent. All state is static, so every caller sees
 * and changes the same lists.
 */
package com.wellatix.util;

import com.wellatix.mode.SortModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: Default
 * @Description: 默认模拟数据
 *
 */
public class Default {

	/**
	 * Plain numeric constants; TWO_HUNDRED_TOW is written in hex but equals TWO_HUNDRED.
	 */
	public static final int TWO_HUNDRED = 200;
	public static final int TWO_HUNDRED_TOW = 0X000C8;
	public static final int FOUR_HUNDRED = 400;
	public static final int ONE = 1;
	public static final int TWO = 2;
	public static final int THREE = 3;
	public static final int FOUR = 4;
	public static final int FIVE = 5;
	public static final int SIX = 6;
	public static final int SEVEN = 7;
	public static final int EIGHT = 8;
	/**
	 * SP_filename 存取用户名和密码和域名存储文件名
	 */
	public static final String SP_filename = "loginfile_sp";

	/**
	 * map 接收登陆账户返回Json值
	 * {"conditions":{"session_id":"","sdate"
	 * :"","stoken":""},"operator":{"operator_id"
	 * :1,"username":"","contact":"","mobile_phone"
	 * :"","tel":"","email":"","fax":"","state"
	 * :0,"permissions":"","limit_account":1},"return_code":0,
	 * "return_message"
	 * :"\u7528\u6237\u767b\u9646\u6210\u529f,\u5408\u4f5c\u7528\u6237\u65e0\u9650\u5236"}
	 */
	public static Map<String, Object> map_user;
	/**
	 * operator 为用户信息值
	 */
	public static Map<String, Object> map_userinfo;

	/**
	 * Names of operator fields; admin_id and login_time appear here though the sample login JSON
	 * above lacks them.
	 */
	public static String[] userinfo_key = new String[] { "operator_id", "username", "admin_id", "contact", "mobile_phone", "tel",
			"email", "fax", "state", "permissions", "limit_account", "login_time" };
	/**
	 * 参会人账户拿到的id集合
	 */
	public static List<Integer> nums = new ArrayList<Integer>();


	public static String[] keys = new String[] { "username", "password" };
	/**
	 * result_msg_mt is result_msg plus participants; Utils.toastshow parses replies with it and
	 * Utils.toast with result_msg.
	 */
	public static String[] result_msg = new String[] { "request", "return_code", "return_message" };
	public static String[] result_msg_mt = new String[] { "request", "return_code", "return_message", "participants" };

	/**
	 * 判断会议人是否未勾选
	 * 
	 * @param num
	 * @return
	 */
	public static boolean notInNums(int num) {
		// nums.get(i) == num unboxes the Integer, so values are compared, not references; an empty
		// list returns true.
		for (int i = 0; i < nums.size(); i++) {
			if (nums.get(i) == num) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param num
	 * @return
	 */
	public static boolean notInEmailNums(int num) {
		// email_nums is declared further down, but static initializers run before any call, so the
		// list already exists here.
		for (int i = 0; i < email_nums.size(); i++) {
			if (email_nums.get(i) == num) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 参会人内部通讯录拿到的id集合
	 */
	public static List<Integer> external_nums = new ArrayList<Integer>();

	public static boolean notInExternalNums(int num) {

		// Same linear scan over external_nums, one pass per call.
		for (int i = 0; i < external_nums.size(); i++) {
			if (external_nums.get(i) == num) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 关键所有通讯录的数据对像集合
	 */
	public static List<SortModel> list_cy_jishi = new ArrayList<SortModel>();
	public static List<SortModel> list_ex_jishi = new ArrayList<SortModel>();
	public static List<SortModel> list_ac_jishi = new ArrayList<SortModel>();

	/**
	 * 设置通讯录存储字段
	 */
	public static String[] account_keys = new String[] { "account_id", "admin_id", "username", "password", "type", "limit_model",
			"limit_mac", "uri", "number", "validity", "state", "operator_id", "deduct_date", "is_try", "description", "sync", "platform",
			"factor_id", "domain", "allow_called", "uuid", "register" };
	/**
	 * Ids checked in the account list, scanned by notInAccountNums.
	 */
	public static List<Integer> account_nums = new ArrayList<Integer>();

	public static boolean notInAccountNums(int num) {

		for (int i = 0; i < account_nums.size(); i++) {
			if (account_nums.get(i) == num) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Field names for each live conference participant; pmr_keyNames below is the same list
	 * without its last three names.
	 */
	public static String[] jishi_keyNames = new String[] { "participant_id", "participant_name", "conference_name", "participant_type",
			"factory_conference_id", "call_state", "address", "audio_rx_muted", "video_rx_muted", "layout", "platform_type",
			"search_state" };

	/**
	 * Mutable static flag, false until some caller sets it.
	 */
	public static boolean iswangcheng = false;

	public static final String url_yvming = "@test.conference.example";

	public static List<Integer> email_nums = new ArrayList<Integer>();

	public static String[] pmr_keyNames = new String[] { "participant_id", "participant_name", "conference_name", "participant_type",
			"factory_conference_id", "call_state", "address", "audio_rx_muted", "video_rx_muted" };

}
