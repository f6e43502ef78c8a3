/*
 * Static helpers for a list screen: fixing item order, sorting unchecked items and marking each
 * item's category section, and building a color picker from categories. sortContent fills
 * posSortFrom and posSortTo, which SectionController uses to keep drags inside a section.
 * startSaveSort and sortContent both reorder the passed list in place and move checked items to
 * its end.
 */
package com.garretia.quickshop.other;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garretia.quickshop.R;
import com.garretia.quickshop.model.CategoryModel;
import com.garretia.quickshop.model.ItemModel;

import java.util.ArrayList;
import java.util.Collections;

public class ListItemsHelper {

	/**
	 * Stores each item's current index plus one as its position, then moves checked items to the
	 * end in their existing order. E.g. a, checked b, c get positions 1, 2, 3 and end up ordered
	 * a, c, b.
	 */
	public static void startSaveSort(ArrayList<ItemModel> content){
		ArrayList<ItemModel> temp = new ArrayList<ItemModel>();
		for(int i=0;i<content.size();i++){
			content.get(i).setPosition(i + 1);
			if(content.get(i).isChecked()){
				temp.add(content.get(i));
			}
		}
		content.removeAll(temp);
		content.addAll(temp);
	}
	
	/**
	 * Returns "checked/total", e.g. "2/5", or "0/0" for a null or empty list.
	 */
	public static String sortContent(ArrayList<ItemModel> content){
		String nItems = "0/0";
		if(content != null && content.size() > 0){
			ArrayList<ItemModel> temp = new ArrayList<ItemModel>();
			for(int i=0;i<content.size();i++){
				if(content.get(i).isChecked()){
					temp.add(content.get(i));
				}
			}
			
			nItems = temp.size() + "/" + content.size();
			
			content.removeAll(temp);
			if(content.size() > 0){
				// Both sorts are stable, so after two sort-and-reverse passes the items run by
				// position ascending, with ties ordered by category position descending.
				Collections.sort(content, new CategoryComparator());
				Collections.reverse(content);
				Collections.sort(content, new MyIntComparator());
				Collections.reverse(content);
				
				// Walks runs of equal category id: size counts the items seen, delta counts the
				// items in the current run, and from is the index of the previous run's last item,
				// -1 for the first run.
				int categoryId = content.get(0).getCategoryId();
				int from = -1;
				int size = 0;
				int delta = 0;
				int i = 0;
				
				while(i < content.size()){
					ItemModel model = content.get(i);
					
					if(categoryId == model.getCategoryId() && i != content.size()-1){
						size++;
						delta++;
					} else if(i == content.size()-1 && categoryId == model.getCategoryId()){
						size++;
						delta++;
						// Last item: stamp the final run. E.g. ids A, A, B give the A items
						// from=-1, to=2 and the B item from=1, to=3.
						for(int a=size-delta;a<size;a++){
							content.get(a).setPosSortFrom(from);
							content.get(a).setPosSortTo(size);
						}
						categoryId = model.getCategoryId();
						from = size - 1;
						delta = 0;
					} else {
						// close the current category section, then check this item again in the next one
						for(int a=size-delta;a<size;a++){
							content.get(a).setPosSortFrom(from);
							content.get(a).setPosSortTo(size);
						}
						categoryId = model.getCategoryId();
						from = size - 1;
						delta = 0;
						// i is not advanced, so this item starts the new run.
						continue;
					}
					i++;
				}
			}
			// Checked items are appended after the sorted ones; the loop set no section bounds on
			// them.
			content.addAll(temp);
			
		}
		return nItems;
	}

	public static void setColorRadioGroup(Context context, 
			RadioGroup coloredRadioGroup, ArrayList<CategoryModel> categories){
		coloredRadioGroup.removeAllViews();
		final float scale = context.getResources().getDisplayMetrics().density;
		RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(
				coloredRadioGroup.getLayoutParams());
		params_rb.setMargins((int) (5 * scale), (int) (5 * scale), (int) (5 * scale),
				(int) (5 * scale));
		
		// Before API 15 the buttons get a fixed 25.5dp size.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			params_rb.width = (int) (25.5 * scale);
			params_rb.height = (int) (25.5 * scale);
		}
		

		// All buttons share the one params object with 5dp margins.
		for (int i = 0; i < categories.size(); i++) {
			RadioButton colorRadioButton = new RadioButton(context);
			colorRadioButton.setId(categories.get(i).getId());
			colorRadioButton.setBackgroundColor(categories.get(i).getColor());
			// Category 8 starts selected, the same fallback id that CategoryComparator uses.
			if(categories.get(i).getId() == 8){
				colorRadioButton.setChecked(true);
			}
			int red = Color.red(categories.get(i).getColor());
			int green = Color.green(categories.get(i).getColor());
			int blue = Color.blue(categories.get(i).getColor());
			// Each channel is 0 to 255, so the sum is 0 to 765; e.g. 255, 255, 100 gives 610 and
			// uses the black selector.
			int total = red + green + blue;
			
			// light colors get a dark check mark
			if(total > 600){
				colorRadioButton.setButtonDrawable(R.drawable.check_selector_black);
			} else {
				colorRadioButton.setButtonDrawable(R.drawable.check_selector);
			}
			colorRadioButton.setLayoutParams(params_rb);
			coloredRadioGroup.addView(colorRadioButton);
		}	
	}
}
