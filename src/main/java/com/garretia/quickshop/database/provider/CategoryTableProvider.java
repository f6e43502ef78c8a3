/*
 * Describes the category table for the content provider: the constructor passes the table name up
 * to SQLiteTableProvider and records the table's content URI, and the static getters read one
 * category's columns from the row the caller's cursor is positioned on.
 */
package com.garretia.quickshop.database.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

public class CategoryTableProvider extends SQLiteTableProvider {


    public static Uri URI;
    /**
     * Copied from MyContentProvider.CATEGORY_PATH when this class is first initialized, so that
     * path must already be set; MyContentProvider.onCreate assigns it before constructing this
     * provider.
     */
    public static final String TABLE_NAME = MyContentProvider.CATEGORY_PATH;

    public CategoryTableProvider(String authority) {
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
        String ID = _ID;
        String NAME = "name";
        String COLOR = "color";
        String POSITION = "position";

    }

    public static int getId(Cursor c) {
        return c.getInt(c.getColumnIndex(Columns.ID));
    }

    public static String getName(Cursor c) {
        return c.getString(c.getColumnIndex(Columns.NAME));
    }

    public static int getColor(Cursor c) {
        return c.getInt(c.getColumnIndex(Columns.COLOR));
    }

    public static int getPosition(Cursor c) {
        return c.getInt(c.getColumnIndex(Columns.POSITION));
    }

}
