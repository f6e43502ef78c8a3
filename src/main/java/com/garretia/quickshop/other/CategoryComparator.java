/*
 * Orders items by their category's position in App.categoriesMap, highest first; e.g. positions 3
 * and 1 give -1, so position 3 comes first. Comparing also moves an item with an unknown category
 * id into category 8, which must exist in the map.
 */
package com.garretia.quickshop.other;

import com.garretia.quickshop.app.App;
import com.garretia.quickshop.model.ItemModel;

import java.util.Comparator;

public class CategoryComparator implements Comparator<ItemModel>{
	@Override
	public int compare(ItemModel i1, ItemModel i2) {
		
		if(App.categoriesMap.get(i1.getCategoryId()) == null) {
			i1.setCategoryId(8);
		}
		
		if(App.categoriesMap.get(i2.getCategoryId()) == null) {
			i2.setCategoryId(8);
		}
		
		int p1 = App.categoriesMap.get(i1.getCategoryId()).getPosition();
		int p2 = App.categoriesMap.get(i2.getCategoryId()).getPosition();
		
		return p1>p2 ? -1 : (p1==p2 ? 0 : 1);
	}
}
