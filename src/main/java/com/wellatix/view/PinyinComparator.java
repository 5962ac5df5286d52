/*
 * Orders SortModel items by their sort letters with String.compareTo, except that "#" items sort
 * after all others and two "#" items compare equal.
 */
package com.wellatix.view;

import com.wellatix.mode.SortModel;

import java.util.Comparator;

/**
 * @ClassName: PinyinComparator
 * @Description: 按拼音首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean last1 = "#".equals(o1.getSortLetters());
		boolean last2 = "#".equals(o2.getSortLetters());
		if (last1 != last2) {
			return last1 ? 1 : -1;
		}
		if (last1) {
			return 0;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
