/*
 * Shows the saved lists in a drag-sortable list and persists their order after a drag. getView
 * styles each row by App.themeName and marks a list whose checked count equals its total. drop
 * reorders the shared content list through ArrayAdapter, then rewrites every list's position both
 * in memory and through ListsResolver.
 */
package com.garretia.quickshop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretia.quickshop.MainActivity;
import com.garretia.quickshop.R;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.mobeta.android.dslv.DragSortListView;
import com.garretia.quickshop.model.ListName;

import java.util.ArrayList;

public class MainDslvAdapter extends ArrayAdapter<ListName> implements DragSortListView.DropListener {
	int layoutResourceId;

	private ArrayList<ListName> content;
	private LayoutInflater inflater;
	MainActivity mActivity;

	public MainDslvAdapter(MainActivity context, int resource, ArrayList<ListName> content) {
		super(context, resource, content);
		this.mActivity = context;
		this.layoutResourceId = resource;
		this.content = content;
		this.inflater = (LayoutInflater) mActivity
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
		// Theme names are compared exactly; any name other than these two gets the blurWhite
		// background.
		if (App.themeName.equals("standart")) {
			itemMainLayout.setBackgroundResource(R.drawable.list_selector);
		} else if (App.themeName.equals("sunny")) {
			itemMainLayout.setBackgroundColor(mActivity.getResources().getColor(android.R.color.transparent));
		} else {
			itemMainLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.blurWhite));
		}
		TextView tableName = (TextView) v.findViewById(R.id.tableName);
		TextView nItems = (TextView) v.findViewById(R.id.nItems);
		TextView tableDate = (TextView) v.findViewById(R.id.tableDate);

		String itemsCount = content.get(position).getnItems();
		// nItems is read as "checked/total": "3/3" gets the mark, while "2/3", "0/0" and a value
		// with no slash, which splits into one element, do not.
		String[] split = itemsCount.split("/");

		// A list whose items are all checked gets a check mark
		if (split.length != 1 && split[0].equals(split[1]) && !split[1].equals("0")) {
			tableName.setText(content.get(position).getName());
			nItems.setText(itemsCount);
			tableDate.setText(content.get(position).getDate());

			Bitmap bitMapCart = BitmapFactory.decodeResource(mActivity.getResources(),
					R.drawable.ic_check_mark);
			Drawable myIconCheck = new BitmapDrawable(mActivity.getResources(), bitMapCart);
			nItems.setCompoundDrawablesWithIntrinsicBounds(myIconCheck, null, null, null);
		} else {

			tableName.setText(content.get(position).getName());
			nItems.setText(itemsCount);
			tableDate.setText(content.get(position).getDate());

			// The icon is cleared here because a recycled row may still show the mark from another
			// list.
			nItems.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		return v;
	}

	@Override
	public void drop(int from, int to) {
		// Dropping an item onto its own place writes nothing.
		if (from != to) {
			ListName item = content.get(from);

			// ArrayAdapter's remove and insert change the list passed to the constructor, which is
			// content, so the loop below sees the new order.
			remove(item);
			insert(item, to);

			// Positions are stored in descending order, the top list gets the highest value
			int n = content.size();
			// With three lists the top gets 3, the next 2 and the last 1; every list is written,
			// not only the moved one, with one ListsResolver call per list.
			for (int i = 0; i < content.size(); i++) {
				content.get(i).setPosition(n);
				new ListsResolver(mActivity).updateListPosition(content.get(i).getId(), n);
				n--;
			}

			notifyDataSetChanged();

		}
	}
}
