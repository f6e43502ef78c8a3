/*
 * Keeps list records (name, date, item count as text, and display position) in the listNames table
 * of whichever database was opened last. As in HistoryTable, an open method must run first: it
 * puts the writable database in the shared database field and creates listNames with a position
 * column if the table is absent. addItem gives each new list its row id as its position, and
 * copyItem reinserts a list with its own id and position. The update methods find a list by its
 * _id, passed as a string.
 */
package com.garretia.quickshop.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garretia.quickshop.model.ListName;

import java.util.ArrayList;

public class MainTable {
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_DATE = "date";
    public static final String KEY_nITEMS = "items";
    public static final String KEY_POSITION = "position";
    private static final String TABLE_NAME = "listNames";

    private OldDataBaseHelper oldDbHelper;
    private DataBaseHelper newDbHelper;

    private Context context;

    private SQLiteDatabase database;

    public MainTable(Context context) {
        this.context = context;
    }

    public MainTable openOldHelper() throws SQLException {
        oldDbHelper = new OldDataBaseHelper(context);
        database = oldDbHelper.getWritableDatabase();
        createTableIfNotExists();
        return this;
    }

    public MainTable openNewHelper() throws SQLException {
        newDbHelper = new DataBaseHelper(context);
        database = newDbHelper.getWritableDatabase();
        createTableIfNotExists();
        return this;
    }

    public void createTableIfNotExists() {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (_id integer primary key autoincrement, name text not null, date text not null, items text not null, position integer not null default 0)");
    }

    public void closeOldHelper() {
        oldDbHelper.close();
    }

    public void closeNewHelper() {
        newDbHelper.close();
    }

    /**
     * Two steps: insert with position 0, then set position to the new row id, so position follows
     * creation order; the third list created gets id 3 and position 3. If the insert fails it
     * returns -1, and the update then matches no row.
     */
    public long addItem(ListName element) {
        // Создадим новый объект, который будет содержать нашу новую запись.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, element.getName());
        values.put(KEY_DATE, element.getDate());
        values.put(KEY_nITEMS, element.getnItems());
        values.put(KEY_POSITION, 0);
        // Вставляем в базу данных запись, возвращаем номер строки в базе.
        long rowID = database.insert(TABLE_NAME, null, values);
        values.clear();
        values.put(KEY_POSITION, rowID);
        database.update(TABLE_NAME, values, "_id = ?", new String[]{String.valueOf(rowID)});
        return rowID;
    }

    /**
     * Writes the given _id and position instead of letting autoincrement choose, so the list keeps
     * its identity; an id already in the table breaks the primary key and insert returns -1.
     */
    public long copyItem(ListName item) {
        // Создадим новый объект, который будет содержать нашу новую запись.
        ContentValues values = new ContentValues();
        values.put(KEY_ROWID, item.getId());
        values.put(KEY_NAME, item.getName());
        values.put(KEY_DATE, item.getDate());
        values.put(KEY_nITEMS, item.getnItems());
        values.put(KEY_POSITION, item.getPosition());
        // Вставляем в базу данных запись, возвращаем номер строки в базе.
        long rowID = database.insert(TABLE_NAME, null, values);
        return rowID;

    }

    /**
     * queryNumEntries gives a long, which is narrowed to int here.
     */
    public int countRows(){
        int nRows=(int)DatabaseUtils.queryNumEntries(database, TABLE_NAME);
        return nRows;
    }

    /**
     * Returns how many rows were deleted; itemId is an int, so the clause reads like _id=5.
     */
    public long dellItem(int itemId) {
        long rowID = database.delete(TABLE_NAME, "_id=" + itemId, null);
        return rowID;
    }

    /**
     * Returns the number of rows changed, which is 0 if listId matches no list; the item count is
     * stored as text.
     */
    public long updateItemNumber(String listId, String itemsNumber) {
        ContentValues values = new ContentValues();
        values.put(KEY_nITEMS, itemsNumber);
        long rowID = database.update(TABLE_NAME, values, "_id = ?", new String[]{listId});
        return rowID;
    }

    public long updateItemName(String listId, String newName) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, newName);
        long rowID = database.update(TABLE_NAME, values, "_id = ?", new String[]{listId});
        return rowID;
    }

    public long updateItemPosition(String listId, int newPosition) {
        ContentValues values = new ContentValues();
        values.put(KEY_POSITION, newPosition);
        long rowID = database.update(TABLE_NAME, values, "_id = ?", new String[]{listId});
        return rowID;
    }

    /**
     * Reads the old database, whose listNames has no position column: each list's id serves as
     * its position, as insertList gives new lists. Lists come back highest position first; an
     * empty table gives an empty list.
     */
    public ArrayList<ListName> getAllItems() throws SQLException {
        ArrayList<ListName> itemModels = new ArrayList<>();
        // _id is also selected under the alias position, so each ListName's position equals its
        // id, and a value written by updateItemPosition is not read here.
        Cursor cursor = database.query(TABLE_NAME, new String[]{
                        KEY_ROWID, KEY_NAME, KEY_DATE, KEY_nITEMS, KEY_ROWID + " AS " + KEY_POSITION},
                null, null, null, null, KEY_POSITION+" desc");

        if ((cursor != null) && cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_ROWID));
                String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                String date = cursor.getString(cursor.getColumnIndex(KEY_DATE));
                String items = cursor.getString(cursor.getColumnIndex(KEY_nITEMS));
                int position = cursor.getInt(cursor.getColumnIndex(KEY_POSITION));
                ListName itemModel= new ListName(id, name, date, items, position, null);
                itemModels.add(itemModel);
            }
        }
        cursor.close();
        return itemModels;
    }
}
