package com.garretia.quickshop.database.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

/**
 * Base of the table providers: runs MyContentProvider's queries and changes on one table.
 */
public abstract class SQLiteTableProvider {

    protected final String mName;

    public SQLiteTableProvider(String name) {
        mName = name;
    }

    public abstract Uri getBaseUri();

    public void onCreate(SQLiteDatabase db) {
    }

    /** Tells the observers of this table's base URI that its content changed. */
    public void onContentChanged(Context context, int operation, Bundle extras) {
        context.getContentResolver().notifyChange(getBaseUri(), null);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String where, String[] whereArgs,
                        String orderBy) {
        return db.query(mName, columns, where, whereArgs, null, null, orderBy);
    }

    /** Returns the new row id, or -1 on failure (e.g. a constraint), without throwing. */
    public long insert(SQLiteDatabase db, ContentValues values) {
        return db.insert(mName, null, values);
    }

    public int delete(SQLiteDatabase db, String where, String[] whereArgs) {
        return db.delete(mName, where, whereArgs);
    }

    public int update(SQLiteDatabase db, ContentValues values, String where, String[] whereArgs) {
        return db.update(mName, values, where, whereArgs);
    }
}
