/*
 * Rewrites a category name off the main thread in the items of each list returned by
 * ListsResolver.getAllLists. Each list's items JSON is parsed with Gson, and the edited items are
 * written back.
 */
package com.garretia.quickshop.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.model.ListName;

import java.util.ArrayList;
import java.util.Arrays;

public class RenameCatsTask extends AsyncTask<Void, Void, String> {
    Context context;
    String newCatName;
    String oldCatName;
    public RenameCatsTask(Context context,String oldCatName,String newCatName)
    {
        this.context = context;
        this.oldCatName = oldCatName;
        this.newCatName = newCatName;
    }
    protected String doInBackground(Void... params)
    {
        ArrayList<ListName> lists = new ListsResolver(context).getAllLists();
        ArrayList<ItemModel> items = new ArrayList<ItemModel>();
        Gson gson = new Gson();
        for(int i = 0;i < lists.size();i++)
        {
            int listId = lists.get(i).getId();
            ItemModel[] temp = gson.fromJson(lists.get(i).getItemsJson(), ItemModel[].class);
            items = temp == null ? null : new ArrayList<ItemModel>(Arrays.asList(temp));
            // A list whose JSON parses to null is skipped and left unchanged.
            if(items == null) continue;
            switch (newCatName)
            {
                // An empty new name moves matching items to the category stored under key 8 in
                // App.categoriesMap: they copy its name and color and get id 8.
                case "": for(int j = 0;j < items.size();j++) if(items.get(j).getCategoryName().equals(oldCatName)) {
                    items.get(j).setCategoryName(App.categoriesMap.get(8).getName());
                    items.get(j).setCategoryId(8);
                    items.get(j).setCategoryColor(App.categoriesMap.get(8).getColor());
                }
                        break;
                // Otherwise only the name changes, and id and color stay. Matching uses exact,
                // case-sensitive equals.
                default: for(int j = 0;j < items.size();j++) if(items.get(j).getCategoryName().equals(oldCatName)) items.get(j).setCategoryName(newCatName);break;
            }
            // Each parsed list is written back even when no item matched.
            new ListsResolver(context).updateListItems(listId,items,null);
        }
        return null;
    }
}
