/*
 * Orders items by position, highest first; sortContent reverses the list afterwards to get
 * ascending order.
 */
package com.garretia.quickshop.other;

import com.garretia.quickshop.model.ItemModel;

import java.util.Comparator;

public class MyIntComparator implements Comparator<ItemModel>{
	
	@Override
	public int compare(ItemModel i1, ItemModel i2) {   
		int p1 = i1.getPosition();
		int p2 = i2.getPosition();
		return p1>p2 ? -1 : (p1==p2 ? 0 : 1);
	}
}
