/*
 * Renders the items of one list with count, price, barcode and category markers and handles the
 * two drag-sort gestures on them. drop renumbers position values around a drag, moves checked
 * items to the end, then saves through ListsResolver and SecondActivity.saveData. remove toggles
 * an item's checked state, moves it to the end and saves the same way. Both work directly on
 * content, the list shared with the ArrayAdapter base, and use SecondActivity's public listId and
 * dslv fields.
 */
package com.garretia.quickshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretia.quickshop.R;
import com.garretia.quickshop.activity.SecondActivity;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.mobeta.android.dslv.DragSortListView;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.other.ListItemsHelper;
import com.garretia.quickshop.other.MyIntComparator;

import java.util.ArrayList;
import java.util.Collections;

public class SecondLVAdapter extends ArrayAdapter<ItemModel> implements DragSortListView.DropListener,
		DragSortListView.RemoveListener {
	int layoutResourceId;

	private ArrayList<ItemModel> content;
	private LayoutInflater inflater;
	private SecondActivity sActivity;

	public SecondLVAdapter(SecondActivity context, int resource, ArrayList<ItemModel> content) {
		super(context, resource, content);
		this.sActivity = context;
		this.layoutResourceId = resource;
		this.content = content;
		this.inflater = (LayoutInflater) sActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(layoutResourceId, parent, false);

		}

		LinearLayout itemMainLayout = (LinearLayout) v
				.findViewById(R.id.itemMainLayout);
		ImageView category = (ImageView) v.findViewById(R.id.category);
		TextView itemText = (TextView) v.findViewById(R.id.itemText);
		TextView itemCount = (TextView) v.findViewById(R.id.itemCount);
		TextView itemPrice = (TextView) v.findViewById(R.id.itemPrise);
		ImageView barcodeImg = (ImageView) v.findViewById(R.id.barcodeImg);
		ImageView dragHandle = (ImageView) v.findViewById(R.id.drag_handle);

		String text = content.get(position).getName();
		// A barcode counts only when it is non-null and non-empty; the checked branch below hides
		// the icon regardless.
		if (content.get(position).getBarcode() != null
				&& !content.get(position).getBarcode().equals("")) {
			barcodeImg.setVisibility(View.VISIBLE);
		} else {
			barcodeImg.setVisibility(View.GONE);
		}
		double count = content.get(position).getCount();
		double price = content.get(position).getPrice();
		double totalPrise = content.get(position).getTotalPrice();
		String type = content.get(position).getUnit();
		int catId = content.get(position).getCategoryId();
		// With no entry for the category id, the strip's background is left unchanged.
		if (App.categoriesMap != null && App.categoriesMap.get(catId) != null) {
			category.setBackgroundColor(App.categoriesMap.get(catId).getColor());
		}

		// A zero count shows nothing; otherwise the double is appended as is, e.g. count 2 with
		// unit "kg" shows "2.0kg".
		if (count != 0) {
			itemCount.setText(new StringBuilder().append(count).append(type).toString());
		} else {
			itemCount.setText("");
		}
		// The total price is shown only when both count and price are non-zero, so an item with a
		// price but no count shows no price.
		if (count != 0 && price != 0) {
			itemPrice.setText(String.valueOf(new StringBuilder()
					.append(sActivity.getResources().getString(R.string.prise)).append(" ")
					.append(totalPrise).toString()));
		} else {
			itemPrice.setText("");
		}

		boolean check = content.get(position).isChecked();
		// Each branch sets text, color, background and visibility of the same views because rows
		// are recycled and would otherwise keep another item's state.
		if (!check) {
			itemText.setText(text);
			itemText.setTextColor(Color.BLACK);
			itemMainLayout.setBackgroundColor(sActivity.getResources().getColor(
					R.color.checked_white));
			category.setVisibility(View.VISIBLE);
			dragHandle.setVisibility(View.VISIBLE);

		} else {

			// Checked items are shown struck through and greyed out
			SpannableStringBuilder sp = new SpannableStringBuilder(text);
			sp.setSpan(new StrikethroughSpan(), 0, sp.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			itemText.setText(sp);
			itemText.setTextColor(sActivity.getResources().getColor(R.color.checked_grey));
			itemMainLayout.setBackgroundColor(sActivity.getResources().getColor(
					android.R.color.transparent));
			category.setVisibility(View.GONE);
			barcodeImg.setVisibility(View.GONE);
			dragHandle.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void drop(int from, int to) {
		if (from != to) {

			// Checked items are collected before the reorder so they can be moved to the end
			// afterwards.
			ArrayList<ItemModel> temp = new ArrayList<ItemModel>();
			for (int i = 0; i < content.size(); i++) {
				if (content.get(i).isChecked()) {
					temp.add(content.get(i));
				}
			}

			int posFrom = content.get(from).getPosition();

			int posTo = content.get(to).getPosition();

			// The dragged item takes the target's position value, then the loop assigns new values
			// to delta entries next to index to.
			content.get(from).setPosition(posTo);
			int delta;
			if (from < to) {
				delta = posTo - posFrom;

				// The sort and reverse run before the loop, so the indices it uses refer to the
				// new order, not to the order at the time of the drag.
				Collections.sort(content, new MyIntComparator());
				Collections.reverse(content);

				// Example: posFrom 2 and posTo 5 give delta 3, and the items at indices to, to-1
				// and to-2 after sorting get 4, 3 and 2.
				for (int i = 0; i < delta; i++) {
					content.get(to - i).setPosition(posTo - 1 - i);

				}

			} else {
				delta = posFrom - posTo;
				Collections.sort(content, new MyIntComparator());
				Collections.reverse(content);

				for (int i = 0; i < delta; i++) {
					// Example: posFrom 5 and posTo 2 give delta 3, and the items at indices to,
					// to+1 and to+2 get 3, 4 and 5.
					content.get(to + i).setPosition(i + 1 + posTo);

				}
			}

			ListItemsHelper.startSaveSort(content);
			// Checked items stay at the bottom of the list
			content.removeAll(temp);
			content.addAll(temp);
			notifyDataSetChanged();

			// null is passed where remove passes the string returned by
			// ListItemsHelper.sortContent.
			new ListsResolver(sActivity).updateListItems(sActivity.listId, content, null);
			sActivity.saveData();
		}
	}

	@Override
	public void remove(int which) {

		// Swiping an item toggles its checked state and moves it to the end
		ItemModel item = getItem(which);
		// The item is removed by reference and appended, so after toggling it is last in content
		// before sortContent runs.
		content.remove(item);

		if (!item.isChecked()) {
			item.setChecked(true);
			content.add(item);

		} else {
			item.setChecked(false);
			content.add(item);
			// Only unchecking moves the selection, to the index the item was swiped at.
			sActivity.dslv.setSelection(which);
		}
		String nItems = ListItemsHelper.sortContent(content);
		new ListsResolver(sActivity).updateListItems(sActivity.listId, content, nItems);
		sActivity.saveData();
	}
}
