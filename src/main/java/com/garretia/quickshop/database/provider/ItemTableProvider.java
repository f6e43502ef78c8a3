/*
 * Maps the item table for the content provider and reads item rows from cursors. Construction
 * passes the table name to SQLiteTableProvider and stores the content URI in a static field shared
 * by every instance. MyContentProvider then uses that URI through getBaseUri, both as the
 * notification URI for query cursors and as the base of inserted-row URIs.
 */
package com.garretia.quickshop.database.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

public class ItemTableProvider extends SQLiteTableProvider {
    public static final String TABLE_NAME = MyContentProvider.ITEM_PATH;

    public static Uri URI;

    public ItemTableProvider(String authority) {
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


    /**
     * Declares no ID alias, unlike the other tables; single items are addressed by name, since
     * MyContentProvider turns an item path with a trailing segment into the selection name=?.
     */
    public interface Columns extends BaseColumns {
        String NAME = "name";
        String CATEGORY_NAME ="cat_name";
        String CATEGORY_ID = "category";
        String PRICE = "price";
        String UNIT = "type";
        String BARCODE = "barcode";
        String PRICE_TYPE = "price_type";
    }

    /**
     * Each getter looks up its column by name on every call; getColumnIndex yields -1 when the
     * column is not in the cursor's projection.
     */
    public static String getName(Cursor c) {
        return c.getString(c.getColumnIndex(Columns.NAME));
    }

    public static int getCategoryId(Cursor c) {
        return c.getInt(c.getColumnIndex(Columns.CATEGORY_ID));
    }

    public static double getPrice(Cursor c) {
        return c.getDouble(c.getColumnIndex(Columns.PRICE));
    }

    public static String getUnit(Cursor c) {
        return c.getString(c.getColumnIndex(Columns.UNIT));
    }

    public static String getBarcodes(Cursor c) {
        return c.getString(c.getColumnIndex(Columns.BARCODE));
    }

    public static int getPriceType(Cursor c) {
        return c.getInt(c.getColumnIndex(Columns.PRICE_TYPE));
    }

    public static String getCategoryName(Cursor c){
        return c.getString(c.getColumnIndex(Columns.CATEGORY_NAME));
    }
}
