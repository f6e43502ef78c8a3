/*
 * Builds the navigation drawer's rows from two parallel string-array resources and renders them
 * for a ListView. The constructor decides once which entries exist, reading App.NO_ADS, the
 * default locale's country and the isEeaUser result, and stores them in content. getCount, getItem
 * and getView all index that same list, so a position is an index into content rather than into
 * the resource array.
 */
package com.garretia.quickshop.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretia.quickshop.R;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.app_utils.Utils;
import com.garretia.quickshop.model.DrawerImageItem;
import com.garretia.quickshop.model.DrawerItemModel;

import java.util.ArrayList;
import java.util.Locale;

public class DrawerLvAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    public ArrayList<DrawerItemModel> content;

    public DrawerLvAdapter(Context context) {

        boolean isEeaUser = Utils.isEeaUser(context);

        this.context = context;

        inflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        content = new ArrayList<DrawerItemModel>();
        // drawerSubItems is read with the same index as drawerItems, so it must have at least as
        // many entries or the loop throws.
        String[] drawerItems = context.getResources().getStringArray(R.array.drawerItems);
        String[] drawerSubItems = context.getResources().getStringArray(R.array.drawerSubItems);
        for (int i = 0; i < drawerItems.length; i++) {
            // Indices 0, 2 and 7 are added only under a condition and all others always; a skipped
            // index shifts later entries up, e.g. with index 0 skipped, resource entry 1 becomes
            // position 0.
            if (i == 2 || i == 0 || i == 7) {
                if (i == 2) {
                    if (!App.NO_ADS) {
                        content.add(new DrawerItemModel(drawerItems[i], drawerSubItems[i]));
                    }
                } else if (i == 0) {
                    // getCountry gives the default locale's region code, which can be empty, in
                    // which case entry 0 is left out.
                    String lang = Locale.getDefault().getCountry();
                    if (lang.equals("RU") || lang.equals("UA")) {
                        content.add(new DrawerItemModel(drawerItems[i], drawerSubItems[i]));
                    }
                } else {
                    if (isEeaUser) {
                        content.add(new DrawerItemModel(drawerItems[i], drawerSubItems[i]));
                    }
                }
            } else {
                content.add(new DrawerItemModel(drawerItems[i], drawerSubItems[i]));
            }
        }

    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in content, so it moves when earlier entries are filtered out.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.item_drawer_left, parent, false);

        }

        final TextView title = (TextView) v.findViewById(R.id.title);
        final TextView subTitle = (TextView) v.findViewById(R.id.subTitle);

        DrawerItemModel model = content.get(position);

        title.setText(model.getTitle());
        subTitle.setText(model.getSubTitle());

        // The constructor only creates plain DrawerItemModel objects, so the icon appears only for
        // DrawerImageItem entries put into the public content list outside the constructor.
        if (model instanceof DrawerImageItem) {
            Drawable img = ContextCompat.getDrawable(context, R.mipmap.ic_listok);
            title.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        } else {
            title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        return v;
    }
}
