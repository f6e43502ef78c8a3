/*
 * Orders saved lists by position, highest first; positions 4 and 1 compare as -1, so 4 comes
 * first.
 */
package com.garretia.quickshop.other;

import com.garretia.quickshop.model.ListName;

import java.util.Comparator;

public class MyMainIntComparator implements Comparator<ListName>{
	
	@Override
	public int compare(ListName i1, ListName i2) {   
		int p1 = i1.getPosition();
		int p2 = i2.getPosition();
		return p1>p2 ? -1 : (p1==p2 ? 0 : 1);
	}
}
