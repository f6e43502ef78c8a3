/*
 * Binds category rows and handles drag-and-drop reordering in the DragSortListView. A drop moves
 * the item within `content`, which is the activity's own categories list. It then renumbers every
 * category from 1, writes each position through CategoryResolver, and asks the activity to refresh
 * its widgets.
 */
package com.garretia.quickshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretia.quickshop.R;
import com.garretia.quickshop.activity.CategoriesActivity;
import com.garretia.quickshop.database.resolver.CategoryResolver;
import com.mobeta.android.dslv.DragSortListView;
import com.garretia.quickshop.model.CategoryModel;

import java.util.ArrayList;

public class CategoryDslvAdapter extends ArrayAdapter<CategoryModel> implements DragSortListView.DropListener {

    int layoutResourceId;
    private ArrayList<CategoryModel> content;

    CategoriesActivity cActivity;
    private LayoutInflater inflater;

    public CategoryDslvAdapter(CategoriesActivity activity, int layoutResourceId, ArrayList<CategoryModel> content) {

        super(activity, layoutResourceId, content);

        this.cActivity = activity;
        this.layoutResourceId = layoutResourceId;
        this.content = content;
        this.inflater = (LayoutInflater) cActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // A new row is inflated every time, and the passed view is not reused.
        v = inflater.inflate(layoutResourceId, parent, false);

        TextView catName = (TextView) v.findViewById(R.id.catName);
        ImageView catColor = (ImageView) v.findViewById(R.id.catColor);

        catName.setText(content.get(position).getName());

        catColor.setBackgroundColor(content.get(position).getColor());

        return v;
    }

    @Override
    public void drop(int from, int to) {
        // Dropping an item back on its own slot writes nothing.
        if (from != to) {

            CategoryModel item = content.get(from);

            // remove() and insert() change `content` itself. For example, dragging from 0 to 2
            // turns [A,B,C,D] into [B,C,A,D].
            remove(item);
            insert(item, to);

            CategoryResolver categoryResolver;

            // Every category is renumbered 1, 2, 3 and so on in list order, and each new position
            // is saved, not only the moved item's.
            int n = 1;

            for (int i = 0; i < content.size(); ++i) {

                content.get(i).setPosition(n);

                categoryResolver = new CategoryResolver(cActivity);
                categoryResolver.updateCategoryPosition(content.get(i).getId(), n);

                n++;
            }

            notifyDataSetChanged();

            // Refreshes every list that has widgets, so they pick up the new category order.
            cActivity.sendToWidjets();
        }
    }
}
