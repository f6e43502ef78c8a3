/*
 * Turns app broadcasts into work for the widget side. Each recognised action is first mapped to a
 * small number, then a second switch copies the relevant extras into a new intent. That intent
 * either starts QhAppService with a matching action or opens SecondActivity to edit a list.
 * Intents without extras are ignored. Any exception thrown while handling is caught and dropped,
 * so a null action or a failing start leaves no trace.
 */
package com.garretia.quickshop.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garretia.quickshop.activity.SecondActivity;

public class QhAppReceiver extends BroadcastReceiver {

    /**
     * Action strings this receiver answers. The first three hold the same values as
     * QhAppService.APP_GET_LIST, APP_GET_ITEMS and APP_UPDATE_ITEMS, and the last is reused
     * unchanged as the service action for removals.
     */
    final static String ACTION_APP_GET_LIST = "com.placeandroid.quickshop.action.getlist";
    final static String ACTION_APP_GET_ITEMS = "com.placeandroid.quickshop.action.getitems";
    final static String ACTION_APP_EDIT_ITEMS = "com.placeandroid.quickshop.action.edititems";
    final static String ACTION_APP_UPDATE_ITEMS = "com.placeandroid.quickshop.action.updateitems";
    final static String ACTION_APP_REMOVE_W_ID = "com.placeandroid.quickshop.action.removewidgetid";

    /**
     * Shared by all cases, but each case assigns a fresh Intent before filling it, so no extras
     * carry over between broadcasts.
     */
    Intent newIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        try {
            if (extras != null) {
                String action = intent.getAction();
                // Stays -1 when the action matches none of the five constants, in which case the
                // second switch does nothing.
                int id = -1;

                switch (action) {

                    case ACTION_APP_GET_LIST: {
                        id = 0;
                        break;
                    }

                    case ACTION_APP_GET_ITEMS: {
                        id = 1;
                        break;
                    }

                    case ACTION_APP_EDIT_ITEMS: {
                        id = 2;
                        break;
                    }

                    case ACTION_APP_UPDATE_ITEMS: {
                        id = 3;
                        break;
                    }

                    case ACTION_APP_REMOVE_W_ID: {
                        id = 4;
                        break;
                    }

                }
                switch (id) {

                    case 0: {
                        // A missing widget id is forwarded as INVALID_APPWIDGET_ID, and the
                        // service reads it under the plain key appWidgetId.
                        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                        newIntent = new Intent(context, QhAppService.class);
                        newIntent.setAction(QhAppService.APP_GET_LIST);
                        newIntent.putExtra("appWidgetId", appWidgetId);
                        context.startService(newIntent);

                        break;
                    }

                    case 1: {
                        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                        // listId defaults to 0 when absent; oldListId defaults to -1, meaning the
                        // widget had no previous list.
                        int listId = intent.getIntExtra("listId", 0);
                        int oldListId = intent.getIntExtra("oldListId", -1);
                        newIntent = new Intent(context, QhAppService.class);
                        newIntent.setAction(QhAppService.APP_GET_ITEMS);
                        newIntent.putExtra("appWidgetId", appWidgetId);
                        newIntent.putExtra("listId", listId);
                        // Only forwarded when set, but the service also falls back to -1, so
                        // leaving it out has the same effect as sending -1.
                        if (oldListId != -1)
                            newIntent.putExtra("oldListId", oldListId);


                        context.startService(newIntent);
                        break;
                    }

                    case 2: {

                        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                        int listId = intent.getIntExtra("listId", 0);

                        Log.d("mylog", "LIST ID = " + String.valueOf(listId));

                        // A listId of -1 means no list is chosen, so no editor opens; an absent
                        // extra yields 0 and still opens it.
                        if (listId != -1) {


                            String listName = intent.getStringExtra("listName");

                            newIntent = new Intent(context, SecondActivity.class);
                            // Required because a receiver's context is not an activity, and
                            // starting an activity from such a context needs a new task.
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            newIntent.putExtra("appWidgetId", appWidgetId);
                            // The editor receives the list under the keys tableId and tableName
                            // rather than listId and listName.
                            newIntent.putExtra("tableId", listId);
                            newIntent.putExtra("tableName", listName);
                            context.startActivity(newIntent);
                        }
                        break;
                    }

                    case 3: {

                        int listId = intent.getIntExtra("listId", 0);
                        // Unlike the other cases, the widget id is read from the plain key
                        // appWidgetId, not EXTRA_APPWIDGET_ID.
                        int appWidgetId = intent.getIntExtra("appWidgetId", -1);
                        // Index of the item whose checked state the service toggles, taken in the
                        // list's stored order.
                        int itemPos = intent.getIntExtra("itemPos", 0);

                        newIntent = new Intent(context, QhAppService.class);
                        newIntent.setAction(QhAppService.APP_UPDATE_ITEMS);
                        newIntent.putExtra("listId", listId);
                        newIntent.putExtra("itemPos", itemPos);
                        newIntent.putExtra("appWidgetId", appWidgetId);
                        context.startService(newIntent);

                        break;
                    }

                    case 4: {

                        int removeWidgetId = intent.getIntExtra("removeWidgetId", -1);
                        int removeListId = intent.getIntExtra("removeListId", -1);

                        // Both ids must be present; if either is missing, nothing is started.
                        if (removeListId != -1 && removeWidgetId != -1) {

                            newIntent = new Intent(context, QhAppService.class);
                            // The service matches this receiver's own removal constant, since it
                            // defines no APP_ action for removals.
                            newIntent.setAction(ACTION_APP_REMOVE_W_ID);
                            newIntent.putExtra("removeWidgetId", removeWidgetId);
                            newIntent.putExtra("removeListId", removeListId);
                            context.startService(newIntent);

                        }

                        break;
                    }

                }

            }
        } catch (Exception e) {

        }

    }

}
