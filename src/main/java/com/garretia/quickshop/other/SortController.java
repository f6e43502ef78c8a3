/*
 * Returns a new list of the items grouped by category position, with each group ordered by item
 * position, highest first, and checked items moved to the end. It first sorts the input list in
 * place by category, and CategoryComparator reassigns unknown category ids to 8.
 */
package com.garretia.quickshop.other;

import android.content.Context;

import com.garretia.quickshop.model.ItemModel;

import java.util.ArrayList;
import java.util.Collections;

public class SortController {
	Context context;
	int sortType;
	
	public SortController(Context context, int sortType){
		this.context = context;
		this.sortType = sortType;
	}

	public ArrayList<ItemModel> sort(ArrayList<ItemModel> itemList){
		ArrayList<ItemModel> temp = new ArrayList<ItemModel>();
		ArrayList<ItemModel> checkedList = new ArrayList<ItemModel>();
		ArrayList<ItemModel> newItemList = new ArrayList<ItemModel>();

		Collections.sort(itemList, new CategoryComparator());
		// cat starts at 0, so an empty group is flushed first unless the first id is 0.
		int cat = 0; int newCat = 0;
		for(int i=0;i<itemList.size();i++){
			newCat = itemList.get(i).getCategoryId();
			
			// Groups are runs of equal ids in category order; each finished run is sorted by
			// position and appended.
			if(newCat == cat){
				temp.add(itemList.get(i));
			} else {
				cat = newCat;
				Collections.sort(temp, new MyIntComparator());
				newItemList.addAll(temp);
				temp.clear();
				temp.add(itemList.get(i));
			}
		}
		// Flushes the last run, which the loop never closes.
		Collections.sort(temp, new MyIntComparator());
		newItemList.addAll(temp);
		
		for(int i=0;i<newItemList.size();i++){
			if(newItemList.get(i).isChecked()){
				checkedList.add(newItemList.get(i));
			} 
		}
		
		// Checked items keep their order; removeAll matches by name, per ItemModel.equals.
		newItemList.removeAll(checkedList);
		newItemList.addAll(checkedList);
		
		return newItemList;
	}
}
