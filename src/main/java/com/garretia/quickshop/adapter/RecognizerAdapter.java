/*
 * Shows matched history items in the platform's one-line row layout, replacing each row's text
 * with the item's name instead of the default text the base adapter would show.
 */
package com.garretia.quickshop.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garretia.quickshop.activity.SecondActivity;
import com.garretia.quickshop.model.ItemModel;

import java.util.ArrayList;

/**
 * History items matching a spoken phrase; row n shows the name of items[n].
 */
public class RecognizerAdapter extends ArrayAdapter<ItemModel> {

    public RecognizerAdapter(SecondActivity activity, ArrayList<ItemModel> items) {
        super(activity, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1 is a single TextView, and the base class
        // reuses convertView when one is passed in.
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setText(getItem(position).getName());
        return v;
    }
}
