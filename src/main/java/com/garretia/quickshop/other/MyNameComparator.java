/*
 * Compares names after lower-casing both in the default locale, so "apple" sorts before "Banana".
 */
package com.garretia.quickshop.other;

import com.garretia.quickshop.model.ItemModel;

import java.util.Comparator;

public class MyNameComparator implements Comparator<ItemModel>{

	@Override
	public int compare(ItemModel i1, ItemModel i2) {
		String s1 = i1.getName().toLowerCase();
		String s2 = i2.getName().toLowerCase();
		return s1.compareTo(s2);
	}
}
