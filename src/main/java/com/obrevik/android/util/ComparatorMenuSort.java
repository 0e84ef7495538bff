package com.obrevik.android.util;

import com.obrevik.android.vo.MenuItemVO;

import java.util.Comparator;

public class ComparatorMenuSort implements Comparator<MenuItemVO> {

	@Override
	public int compare(MenuItemVO lhs, MenuItemVO rhs) {
		int st1 = 0;
		int st2 = 0;
		try {
			st1 = Integer.parseInt(lhs.no);
		} catch (Exception e) {
		}
		try {
			st2 = Integer.parseInt(rhs.no);
		} catch (Exception e) {
		}

		// Orders by numeric no, largest first; a no that does not parse counts as 0.
		if (st1 > st2) return -1;
		else if (st1 == st2) return 0;
		else return 1;
	}

}
