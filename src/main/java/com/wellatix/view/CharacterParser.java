/*
 * Turns Chinese characters into toneless lower-case pinyin through one shared pinyin4j format,
 * keeping all other characters as they are.
 */
package com.wellatix.view;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * @ClassName: CharacterParser
 * @Description: 汉字转拼音（pinyin4j）
 */
public class CharacterParser {

	/**
	 * Built once, and its format is never changed after construction, so every caller gets the
	 * same settings.
	 */
	private static CharacterParser instance = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, e.g. 女 gives nv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * @Description 把汉字换成小写无声调拼音（多音字取第一个读音），其他字符原样保留，如 "张三a" -> "zhangsana"
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] py = null;
			try {
				// pinyin4j gives null for characters that are not Chinese; null, an empty array or
				// an exception all keep the character itself.
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				py = null;
			}
			if (py != null && py.length > 0) {
				// Only the first reading is used, so each character always maps the same way.
				sb.append(py[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
