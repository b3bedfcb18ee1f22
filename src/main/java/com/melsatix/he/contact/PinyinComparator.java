package com.melsatix.he.contact;

import java.util.Comparator;

/**
 * 按排序字母 A-Z 排列通讯录用户, "#" (及没有字母的) 排在最后
 */
public class PinyinComparator implements Comparator<JiaYuanContact.Tongxujiayuan> {

	@Override
	public int compare(JiaYuanContact.Tongxujiayuan o1, JiaYuanContact.Tongxujiayuan o2) {
		String a = o1.getSortLetters();
		String b = o2.getSortLetters();
		boolean aLast = a == null || "#".equals(a);
		boolean bLast = b == null || "#".equals(b);
		if (aLast && bLast) {
			return 0;
		} else if (aLast) {
			return 1;
		} else if (bLast) {
			return -1;
		}
		return a.compareTo(b);
	}
}
