/*
 * Supplies item-name suggestions for an autocomplete field. The filter matches the typed text
 * against itemsAll, a snapshot of the full item list. publishResults then replaces the adapter's
 * own contents (items) with at most six matches. clear() and add() change that shared list, so the
 * snapshot is what keeps every item searchable. reloadAutocompleteData takes a new snapshot from
 * items, so it must run while items still holds the full set.
 */
package com.garretia.quickshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretia.quickshop.R;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.model.ItemModel;

import java.util.ArrayList;

/**
 * Adapter providing item name suggestions for an AutoCompleteTextView.
 */
public class AddFieldAdapter extends ArrayAdapter<ItemModel> {

    private ArrayList<ItemModel> itemsAll;
    private ArrayList<ItemModel> suggestions;
    private Context context;
    private int viewResourceId;
    private ArrayList<ItemModel> items;
    private LayoutInflater inflater;

    public AddFieldAdapter(Context context, int viewResourceId, ArrayList<ItemModel> items) {
        super(context, viewResourceId, items);
        this.context = context;
        this.items = items;
        // clone() gives a separate list that holds the same ItemModel objects.
        itemsAll = (ArrayList<ItemModel>) items.clone();
        this.suggestions = new ArrayList<>();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewResourceId = viewResourceId;
    }

    public void reloadAutocompleteData() {
        this.itemsAll = (ArrayList<ItemModel>) items.clone();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View v = inflater.inflate(viewResourceId, parent, false);

        ImageView category = (ImageView) v.findViewById(R.id.category);
        TextView name = (TextView) v.findViewById(R.id.name);

        name.setText(items.get(position).getName());

        int catId = items.get(position).getCategoryId();
        // Each item's category id must be present in App.categoriesMap, or get returns null and
        // getColor throws.
        category.setBackgroundColor(App.categoriesMap.get(catId).getColor());

        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((ItemModel) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;
            if (constraint != null) {

                // A single suggestions list is reused. It is cleared on each run, and the results
                // reference it directly.
                suggestions.clear();
                String name;

                // An item matches if its whole lowercased name, or any space-separated word of it,
                // starts with the typed text. For example, "green tea" matches "gre" and "tea" but
                // not "ea".
                for (ItemModel item : itemsAll) {

                    name = item.getName().toLowerCase();

                    String[] nameArr = item.getName().toLowerCase().split(" ");

                    String searchTxt = constraint.toString().toLowerCase();

                    for (String aNameArr : nameArr) {

                        if (aNameArr.startsWith(searchTxt) || name.startsWith(searchTxt)) {
                            suggestions.add(item);
                            break;
                        }
                    }
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            } else {
                // With a null constraint, values stay null, so publishResults leaves the current
                // contents unchanged.
                filterResults = new FilterResults();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<ItemModel> filteredList = (ArrayList<ItemModel>) results.values;
            // When nothing matches, the adapter keeps its previous contents instead of emptying.
            if (filteredList != null && filteredList.size() > 0) {
                clear();
                int maxResults = 6;
                if (filteredList.size() < maxResults) {
                    maxResults = filteredList.size();
                }
                for (int i = 0; i < maxResults; i++) {
                    add(filteredList.get(i));
                }
                notifyDataSetChanged();
            }
        }
    };
}
