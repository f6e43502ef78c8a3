/*
 * Answers widget requests about shopping lists. It reads lists and their items through the
 * resolvers, orders the items, builds summary texts, and broadcasts the result to the widget side
 * by sending PendingIntents. App.multimap maps each list id to the widget ids showing it, all as
 * strings, and is written to a file after the handlers change it. The item handlers share state
 * through fields: listId must be set before loadContentData fills content and App.categoriesMap.
 * After that, startCountItems and startTotalCount derive countText, totalCount and totalRest from
 * content. Each start command handles one intent and then stops the service.
 */
package com.garretia.quickshop.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.gson.Gson;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.database.resolver.CategoryResolver;
import com.garretia.quickshop.database.resolver.ListsResolver;
import com.garretia.quickshop.model.CategoryModel;
import com.garretia.quickshop.model.ItemModel;
import com.garretia.quickshop.model.ListName;
import com.garretia.quickshop.other.CategoryComparator;
import com.garretia.quickshop.other.ListItemsHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QhAppService extends Service {

    // widget actions
    final String WIDGET_GET_LIST = "com.placeandroid.qhwidget.action.getlist";
    /**
     * Actions of the broadcasts sent back to the widget side; each reply is a PendingIntent built
     * around one of them.
     */
    final String WIDGET_GET_ITEMS = "com.placeandroid.qhwidget.action.getitems";
    final String WIDGET_LIST_REMOVE = "com.placeandroid.qhwidget.action.removelist";
    final String WIDGET_LIST_RENAME = "com.placeandroid.qhwidget.action.renamelist";

    // vars
    Gson gson;
    /**
     * Scratch state shared by the handlers and helpers; each request overwrites the fields it
     * uses, so values only matter within the current request.
     */
    PendingIntent pIntent;
    Bundle extras;
    ArrayList<ListName> listNames;
    ArrayList<ItemModel> content;
    int appWidgetId;
    int listId;
    int oldListId;
    /**
     * Summary texts filled by startCountItems and startTotalCount and copied into the item
     * replies.
     */
    String countText;
    String totalCount;
    String totalRest;
    String listName;
    /**
     * Widget ids of one list, as stored as strings in App.multimap.
     */
    List<String> widgetIds;
    String[] widgetIdsArr;


    // app actions
    public static final String APP_GET_LIST = "com.placeandroid.quickshop.action.getlist";
    /**
     * Actions this service accepts; the get and update values equal the receiver's action strings.
     */
    public static final String APP_GET_ITEMS = "com.placeandroid.quickshop.action.getitems";
    public static final String APP_UPDATE_ITEMS = "com.placeandroid.quickshop.action.updateitems";
    public static final String APP_LIST_REMOVE = "com.placeandroid.quickshop.action.removelist";
    public static final String APP_LIST_RENAME = "com.placeandroid.quickshop.action.renamelist";

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This field instance is used by loadContentData; onCreate runs before the first
        // onStartCommand, so it is ready there.
        gson = new Gson();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restart of the sticky service brings no intent, so there is nothing to answer.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        extras = intent.getExtras();

        switch (intent.getAction()) {

            case APP_GET_LIST: {

                if (extras != null) {

                    // Defaults to 0 here, unlike -1 elsewhere; the id is also the PendingIntent
                    // request code below.
                    appWidgetId = extras.getInt("appWidgetId", 0);

                    listNames = new ListsResolver(getApplicationContext()).getAllLists();

                    Intent listIntent = new Intent(WIDGET_GET_LIST);

                    Gson gson = new Gson();

                    // All lists travel as one JSON string in the listNames extra.
                    String listJson = gson.toJson(listNames);

                    listIntent.putExtra("appWidgetId", appWidgetId);

                    listIntent.putExtra("listNames", listJson);

                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // the same request code and action, so a repeated request for one widget
                    // carries fresh lists.
                    pIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId,
                            listIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    try {
                        pIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }

                }

                break;
            }

            case APP_GET_ITEMS: {

                if (extras != null) {

                    appWidgetId = extras.getInt("appWidgetId", -1);
                    listId = extras.getInt("listId", 0);
                    oldListId = extras.getInt("oldListId", -1);

                    content = new ArrayList<>();

                    // Replaces content with the stored items of listId and reloads
                    // App.categoriesMap, which the colour loop below relies on.
                    loadContentData();

                    for (int i = 0; i < content.size(); i++) {

                        // Every item's category id must exist among the loaded categories, or get
                        // returns null here.
                        int categoryColor = App.categoriesMap.get(content.get(i).getCategoryId()).getColor();
                        content.get(i).setCategoryColor(categoryColor);

                    }

                    // Reversing before and after a stable sort puts categories in the reverse of
                    // CategoryComparator's order, while keeping items of one category in stored
                    // order: [a1, b1, a2] with a before b becomes [a2, b1, a1], sorts to [a2, a1,
                    // b1], and reverses to [b1, a1, a2].
                    Collections.reverse(content);

                    Collections.sort(content, new CategoryComparator());

                    Collections.reverse(content);

                    ArrayList<ItemModel> temp = new ArrayList<>();

                    for (int i = 0; i < content.size(); i++) {
                        // Positions are 1-based and follow this category order, assigned before
                        // checked items are moved.
                        content.get(i).setPosition(i + 1);

                        if (content.get(i).isChecked())
                            temp.add(content.get(i));

                    }

                    // Checked items move to the end in their current order.
                    content.removeAll(temp);
                    content.addAll(temp);

                    ListItemsHelper.sortContent(content);

                    startCountItems();
                    startTotalCount();

                    // Without a widget id, only widgets already registered for the list are
                    // refreshed.
                    if (appWidgetId != -1) {

                        // Registers the widget under the list, dropping it from oldListId if it
                        // moved there from another list, then persists the map.
                        addNewWidgetId(String.valueOf(listId), String.valueOf(appWidgetId), String.valueOf(oldListId));

                        App.saveToFile(getApplicationContext(), App.multimap, "multimap");

                    }

                    List<String> widgetIdsList = App.multimap.get(String.valueOf(listId));
                    // No widget shows the list (any left it meanwhile): nobody to answer.
                    if (widgetIdsList == null) break;

                    // Ids are stored as strings and parsed back to ints for the appWidgetIds
                    // extra; a non-numeric entry throws NumberFormatException.
                    String StringIdsArr[] = widgetIdsList.toArray(new String[widgetIdsList.size()]);

                    int[] appWidgetIds = new int[StringIdsArr.length];


                    for (int i = 0; i < appWidgetIds.length; i++) {
                        appWidgetIds[i] = Integer.parseInt(StringIdsArr[i]);
                    }


                    Intent listIntent = new Intent(WIDGET_GET_ITEMS);

                    Gson gson = new Gson();

                    String contentJson = gson.toJson(content);

                    listIntent.putExtra("appWidgetIds", appWidgetIds);
                    listIntent.putExtra("content", contentJson);
                    listIntent.putExtra("countText", countText);
                    listIntent.putExtra("totalCount", totalCount);
                    listIntent.putExtra("totalRest", totalRest);

                    // The first widget id serves as the request code, so replies whose id list
                    // starts with the same widget update one PendingIntent.
                    pIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetIds[0],
                            listIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    try {
                        pIntent.send();
                    } catch (PendingIntent.CanceledException e) {

                    }

                }
                break;
            }

            case APP_UPDATE_ITEMS: {

                if (extras != null) {

                    listId = extras.getInt("listId", 0);
                    // Nothing happens unless some widget is registered for this list.
                    List<String> widgetIdsList = App.multimap.get(String.valueOf(listId));

                    if (widgetIdsList != null) {
                        String StringIdsArr[] = widgetIdsList.toArray(new String[widgetIdsList.size()]);

                        int[] appWidgetIds = new int[StringIdsArr.length];

                        for (int i = 0; i < appWidgetIds.length; i++) {
                            appWidgetIds[i] = Integer.parseInt(StringIdsArr[i]);
                        }

                        int itemPos = extras.getInt("itemPos", 0);

                        content = new ArrayList<>();

                        loadContentData();

                        for (int i = 0; i < content.size(); i++) {

                            int categoryColor = App.categoriesMap.get(content.get(i).getCategoryId()).getColor();
                            content.get(i).setCategoryColor(categoryColor);

                        }

                        // itemPos indexes the items in stored order; an index outside 0..size-1
                        // ends the request with nothing saved or sent.
                        if (itemPos < 0 || itemPos >= content.size())
                            break;

                        ItemModel tempModel = content.get(itemPos);

                        // The toggled item is taken out and appended, so before sortContent it
                        // sits last whichever way it flipped.
                        content.remove(tempModel);


                        if (!tempModel.isChecked()) {

                            tempModel.setChecked(true);
                            content.add(tempModel);

                        } else {

                            tempModel.setChecked(false);
                            content.add(tempModel);

                        }

                        ListItemsHelper.sortContent(content);

                        // The count text, for example "2/5", is passed to updateListItems together
                        // with the reordered items.
                        String nItems = startCountItems();
                        saveData(nItems);

                        startTotalCount();

                        Intent listIntent = new Intent(WIDGET_GET_ITEMS);

                        Gson gson = new Gson();

                        String contentJson = gson.toJson(content);

                        listIntent.putExtra("appWidgetIds", appWidgetIds);
                        listIntent.putExtra("content", contentJson);
                        listIntent.putExtra("countText", countText);
                        listIntent.putExtra("totalCount", totalCount);
                        listIntent.putExtra("totalRest", totalRest);

                        pIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetIds[0],
                                listIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        try {
                            pIntent.send();
                        } catch (PendingIntent.CanceledException e) {

                        }

                    }

                }

                break;
            }

            case QhAppReceiver.ACTION_APP_REMOVE_W_ID: {

                // Both ids are checked again before the mapping is touched.
                int removeWidgetId = intent.getIntExtra("removeWidgetId", -1);
                int removeListId = intent.getIntExtra("removeListId", -1);

                if (removeListId != -1 && removeWidgetId != -1) {

                    removeWidgetId(String.valueOf(removeWidgetId), String.valueOf(removeListId));

                }
                break;
            }

            case APP_LIST_REMOVE: {

                // Defaults to -1; the list's entry is dropped from App.multimap and its widgets
                // are told by string id, then the map is saved.
                listId = intent.getIntExtra("listId", -1);

                widgetIds = App.multimap.get(String.valueOf(listId));
                // No widget shows this list, so there is nothing to tell or save.
                if (widgetIds == null) break;

                widgetIdsArr = widgetIds.toArray(new String[widgetIds.size()]);

                App.multimap.remove(String.valueOf(listId));

                Intent listIntent = new Intent(WIDGET_LIST_REMOVE);

                listIntent.putExtra("widgetIdsArr", widgetIdsArr);

                pIntent = PendingIntent.getBroadcast(getApplicationContext(), listId,
                        listIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    pIntent.send();
                } catch (PendingIntent.CanceledException e) {

                }

                App.saveToFile(getApplicationContext(), App.multimap, "multimap");

                break;
            }


            case APP_LIST_RENAME: {

                // Here listId arrives as a string extra; a missing or non-numeric value throws
                // NumberFormatException before anything is sent.
                listId = Integer.valueOf(intent.getStringExtra("listId"));
                listName = intent.getStringExtra("listName");

                widgetIds = App.multimap.get(String.valueOf(listId));
                if (widgetIds == null) break;

                widgetIdsArr = widgetIds.toArray(new String[widgetIds.size()]);

                int[] appWidgetIds = new int[widgetIdsArr.length];

                for (int i = 0; i < appWidgetIds.length; i++) {

                    appWidgetIds[i] = Integer.parseInt(widgetIdsArr[i]);

                }

                Intent listIntent = new Intent(WIDGET_LIST_RENAME);

                listIntent.putExtra("listName", listName);
                listIntent.putExtra("appWidgetIds", appWidgetIds);

                // The list id is the request code, as for removal; the map is unchanged, so
                // nothing is saved.
                pIntent = PendingIntent.getBroadcast(getApplicationContext(), listId,
                        listIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    pIntent.send();
                } catch (PendingIntent.CanceledException e) {

                }

                break;
            }

        }

        // The intent addresses this class, so this stops the service after a single request.
        stopService(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads the list named by the listId field, which must exist, and decodes its items JSON into
     * a new content list. It then rebuilds App.categoriesMap from all categories keyed by id,
     * clearing it first so removed categories do not linger.
     */
    public void loadContentData() {

        ListName list = new ListsResolver(getApplicationContext()).getListById(listId);
        ItemModel items[] = gson.fromJson(list.getItemsJson(), ItemModel[].class);
        content = new ArrayList<>(Arrays.asList(items));

        ArrayList<CategoryModel> cats = new CategoryResolver(getApplicationContext()).getAllCategories();

        App.categoriesMap.clear();

        for (int i = 0; i < cats.size(); i++)
            App.categoriesMap.put(cats.get(i).getId(), cats.get(i));

    }

    /**
     * Writes the current content and the given count text for listId; both fields must already be
     * set.
     */
    public void saveData(String nItems) {

        new ListsResolver(getApplicationContext()).updateListItems(listId, content, nItems);

    }

    /**
     * Stores checked/total in countText and returns it: 2 checked out of 5 gives "2/5", and an
     * empty list gives "0/0".
     */
    public String startCountItems() {
        int checkCount = 0;

        for (int i = 0; i < content.size(); i++) {

            if (content.get(i).isChecked()) {
                checkCount++;
            }
        }

        countText = checkCount + "/" + content.size();

        return countText;
    }

    /**
     * Sums all items' total prices and, separately, the checked items' prices in BigDecimal,
     * converting each double through its String form so 0.1 stays 0.1. Both sums start at scale 2,
     * and addition keeps the larger scale. Prices 2.5 and 1.25 with the second checked give
     * totalCount "3.75/1.25" and totalRest "2.50".
     */
    public void startTotalCount() {

        BigDecimal bd = new BigDecimal("0");
        BigDecimal bdCH;


        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

        bdCH = new BigDecimal("0");
        bdCH = bdCH.setScale(2, BigDecimal.ROUND_HALF_UP);

        for (int i = 0; i < content.size(); i++) {

            double totalPrise = content.get(i).getTotalPrice();

            BigDecimal temp = new BigDecimal(String.valueOf(totalPrise));

            bd = bd.add(temp);


            if (content.get(i).isChecked()) {

                bdCH = bdCH.add(temp);

            }
        }

        // A zero overall sum shows plain "0" for both texts, even for a non-empty list.
        if (bd.signum() == 0) {

            totalCount = "0";
            totalRest = "0";

        } else {

            totalCount = bd.toString() + "/" + bdCH.toString();
            totalRest = bd.subtract(bdCH) + "";


        }
    }

    /**
     * Adds widgetId under listId, creating the entry if needed, and leaves an already registered
     * widget alone. Only a new registration removes the widget from oldListId (unless that is
     * "-1"). The caller saves the map.
     */
    public void addNewWidgetId(String listId, String widgetId, String oldListId) {

        List<String> widgetIds = App.multimap.get(listId);

        if (widgetIds == null) {
            widgetIds = new ArrayList<>();
            App.multimap.put(listId, widgetIds);

        }


        boolean isInList = false;

        for (int i = 0; i < widgetIds.size(); i++) {

            if (widgetIds.get(i).equals(widgetId)) {

                isInList = true;

            }

        }

        if (!isInList) {

            widgetIds.add(widgetId);

            // the widget moved from another list: drop it there
            if (!oldListId.equals("-1")) {
                List<String> removeWidgetIds = App.multimap.get(oldListId);
                if (removeWidgetIds != null) {
                    removeWidgetIds.remove(widgetId);
                    // Empty entries are dropped so that lookups return null, which the handlers
                    // treat as no widgets.
                    if (removeWidgetIds.size() == 0)
                        App.multimap.remove(oldListId);

                }
            }
        }
    }

    /**
     * Unregisters one widget from one list, drops the entry when it empties, and saves the map; an
     * unknown list id changes and saves nothing.
     */
    public void removeWidgetId(String removeWidgetId, String removeListId) {

        List<String> widgetIds = App.multimap.get(removeListId);

        if (widgetIds != null) {

            widgetIds.remove(removeWidgetId);

            if (widgetIds.size() == 0) {
                App.multimap.remove(removeListId);
            }

            App.saveToFile(getApplicationContext(), App.multimap, "multimap");

        }

    }

}
