/*
 * Describes the list table and reads list rows from cursors. The constructor registers the table
 * name with SQLiteTableProvider and builds the static URI, which each new instance overwrites.
 */
package com.garretia.quickshop.database.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

public class ListTableProvider extends SQLiteTableProvider {

    public static Uri URI;

    /**
     * Like the other tables, copied at class initialization, after MyContentProvider.onCreate has
     * set the path to listNames.
     */
    public static final String TABLE_NAME = MyContentProvider.LIST_PATH;

    public ListTableProvider(String authority) {
        super(TABLE_NAME);
        URI = Uri.parse("content://" + authority + "/" + TABLE_NAME);
    }

    @Override
    public Uri getBaseUri() {
        return URI;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onContentChanged(Context context, int op, Bundle extras) {
        super.onContentChanged(context, op, extras);
    }

    public interface Columns extends BaseColumns {
        /**
         * Aliases BaseColumns._ID, the _id column that MyContentProvider matches for a numeric
         * path such as listNames/5.
         */
        String ID = _ID;
        String DATE = "date";
        String NAME = "name";
        String ITEMS_COUNT = "items";
        String ITEMS_JSON = "itemsJson";
        String POSITION = "position";
    }

    /**
     * Read as a long, whereas category ids are read as int.
     */
    public static long getId(Cursor c) {
        return c.getLong(c.getColumnIndex(Columns.ID));
    }

    public static String getName(Cursor c) {
        return c.getString(c.getColumnIndex(Columns.NAME));
    }

    public static String getDate(Cursor c) {
        return c.getString(c.getColumnIndex(Columns.DATE));
    }

    /**
     * Returns the items column as text rather than a number, so callers must parse it themselves
     * if they need a count.
     */
    public static String getItemsCount(Cursor c){
        return c.getString(c.getColumnIndex(Columns.ITEMS_COUNT));
    }

    public static String getItemsJson(Cursor c) {
        return c.getString(c.getColumnIndex(ListTableProvider.Columns.ITEMS_JSON));
    }

    public static int getPosition(Cursor c) {
        return c.getInt(c.getColumnIndex(ListTableProvider.Columns.POSITION));
    }
}
