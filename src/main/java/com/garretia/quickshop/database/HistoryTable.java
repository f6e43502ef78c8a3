/*
 * Stores saved items in the App.ITEMS_TABLE table and reads the older "history" table, turning
 * rows into ItemModel objects and back. One of the open methods must run first. Each one builds
 * its helper, puts the writable database in the shared database field and creates the item table,
 * and every later call works on whichever database was opened last. Prices are kept as text and
 * parsed with Double.valueOf on each read. The name column is the primary key, so inserting or
 * renaming onto an existing name fails: addHistoryItem then returns -1, and updateHistoryItem
 * shows a toast and returns 0.
 */
package com.garretia.quickshop.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.garretia.quickshop.R;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.model.ItemModel;

import java.util.ArrayList;

public class HistoryTable {
    public static final String KEY_NAME = "name";
    public static final String KEY_PRICE = "price";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PRICE_TYPE = "price_type";
    public static final String KEY_CAT_ID = "category";
    public static final String KEY_CAT_NAME = "cat_name";
    public static final String KEY_BARCODE = "barcode";
    private static final String TABLE_NAME = App.ITEMS_TABLE;
    private static final String OLD_TABLE_NAME = "history";
    // Category id used when a row has no category column
    private static final int NO_CATEGORY_ID = 8;

    private OldDataBaseHelper oldDbHelper;
    private DataBaseHelper newDbHelper;

    /**
     * Used to build both helpers and to show the toast in updateHistoryItem.
     */
    private Context context;

    /**
     * Null until an open method runs, so any query made before opening throws
     * NullPointerException; each open call replaces it.
     */
    private SQLiteDatabase database;

    public HistoryTable(Context context) {
        this.context = context;
    }

    /**
     * Opens the legacy database and also creates the item table there, so the same connection can
     * read "history" through getAllOldHistoryItems and use the item-table methods.
     */
    public HistoryTable openOldHelper() throws SQLException {
        oldDbHelper = new OldDataBaseHelper(context);
        database = oldDbHelper.getWritableDatabase();
        createTableIfNotExists();
        return this;
    }

    public HistoryTable openNewHelper() throws SQLException {
        newDbHelper = new DataBaseHelper(context);
        database = newDbHelper.getWritableDatabase();
        createTableIfNotExists();
        return this;
    }

    /**
     * Must follow openOldHelper, since oldDbHelper stays null otherwise; closing the helper closes
     * the database it handed out, so reopen before any further call.
     */
    public void closeOldHelper() {
        oldDbHelper.close();
    }

    /**
     * Must follow openNewHelper, for the same reason as closeOldHelper.
     */
    public void closeNewHelper() {
        newDbHelper.close();
    }

    /**
     * Runs on every open, so the item table exists in whichever database is in use; IF NOT EXISTS
     * makes repeat calls harmless but leaves an existing table with other columns as it is.
     */
    public void createTableIfNotExists() {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (name text primary key not null, category integer not null," +
                " price text not null, type text not null, barcode text," +
                " price_type integer not null default 0, cat_name text not null default 0)");
    }

    /**
     * insert returns the new row id, or -1 when the row cannot be written, for example when an
     * item with the same name already exists.
     */
    public long addHistoryItem(ItemModel itemModel) {
        // Создадим новый объект, который будет содержать нашу новую запись.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, itemModel.getName());
        values.put(KEY_PRICE, itemModel.getPrice());
        values.put(KEY_TYPE, itemModel.getUnit());
        values.put(KEY_PRICE_TYPE, itemModel.getPriceType());
        values.put(KEY_CAT_ID, itemModel.getCategoryId());
        values.put(KEY_CAT_NAME, itemModel.getCategoryName());
        values.put(KEY_BARCODE, itemModel.getBarcode());
        // Вставляем в базу данных запись, возвращаем номер строки в базе.
        long rowID = database.insert(TABLE_NAME, null, values);
        return rowID;

    }

    /**
     * Finds the row by previousName so the name itself can change, and overwrites all seven
     * columns.
     */
    public long updateHistoryItem(String previousName, String name,double price,
                                  String type, int priceType, int categoryId,
                                  String categoryName, String barcode) {
        // update returns the number of rows changed, so this holds 0 or 1 because name is unique,
        // and stays 0 if the update throws.
        long rowID=0;
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_PRICE, String.valueOf(price));
        values.put(KEY_TYPE, type);
        values.put(KEY_PRICE_TYPE, priceType);
        values.put(KEY_CAT_ID, categoryId);
        values.put(KEY_CAT_NAME, categoryName);
        values.put(KEY_BARCODE, barcode);
        // A rename onto a name already in the table breaks the primary key and throws; the
        // exception is caught, the item_exist message is shown and 0 is returned.
        try {
            rowID = database.update(TABLE_NAME, values, "name=?", new String[]{previousName});
        } catch (Exception e) {
            Toast.makeText(context,context.getResources().getString(R.string.item_exist),Toast.LENGTH_SHORT).show();
        }
        return rowID;
    }

    /**
     * Changes only name, price and type of the row named previousName; category, barcode and price
     * type keep their stored values. Returns the count of rows changed.
     */
    public long updateFromOldHistoryItem(String previousName, String name,double price, String type) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_PRICE, String.valueOf(price));
        values.put(KEY_TYPE, type);
        long rowID = database.update(TABLE_NAME, values, "name=?", new String[]{previousName});
        return rowID;
    }

    /**
     * Returns the number of rows deleted, 0 when no item has that name.
     */
    public long dellItem(String itemName) {
        long rowID = database.delete(TABLE_NAME, "name=?", new String[]{itemName});
        return rowID;
    }

    /**
     * Returns every saved item except those named in exceptionsArray. The array must not be null,
     * and an empty one leaves the WHERE clause out, so all rows come back.
     */
    public ArrayList<ItemModel> getAllHistoryItems(String[] exceptionsArray)  throws SQLException {
        String mSelectionClause = null;
        String[] mSelectionArgs = null;
        if(exceptionsArray.length!=0) {
            // One name!=? test per excluded name, joined by AND, with the array itself as the
            // bound arguments; for {"Milk", "Bread"} the clause has two tests and both rows are
            // left out.
            mSelectionClause = KEY_NAME + "!=?";
            for (int i = 0; i < exceptionsArray.length - 1; i++) {
                mSelectionClause = mSelectionClause + "AND " + KEY_NAME + "!=?";
            }
            mSelectionArgs=exceptionsArray;
        }
        ArrayList<ItemModel> itemModels = new ArrayList<>();
        Cursor cursor = database.query(TABLE_NAME, new String[]{
                KEY_NAME, KEY_PRICE, KEY_TYPE,KEY_PRICE_TYPE,
                KEY_CAT_ID, KEY_CAT_NAME, KEY_BARCODE},
                mSelectionClause, mSelectionArgs, null, null, null);

        if((cursor != null) && cursor.getCount()>0){
            for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
                String name=cursor.getString(cursor.getColumnIndex(KEY_NAME));
                // A stored "2.5" parses to 2.5, and text that is not a number throws
                // NumberFormatException.
                double price = Double.valueOf(cursor.getString(cursor.getColumnIndex(KEY_PRICE)));
                String type=cursor.getString(cursor.getColumnIndex(KEY_TYPE));
                int priceType=cursor.getInt(cursor.getColumnIndex(KEY_PRICE_TYPE));
                int catId=NO_CATEGORY_ID;
                if(cursor.getColumnIndex(KEY_CAT_ID)!=-1) {
                    catId = cursor.getInt(cursor.getColumnIndex(KEY_CAT_ID));
                }
                String catName=cursor.getString(cursor.getColumnIndex(KEY_CAT_NAME));
                String barcode="";
                if(cursor.getColumnIndex(KEY_BARCODE)!=-1) {
                    barcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
                }
                ItemModel itemModel=new ItemModel(name,0,price,0,type,priceType,catId,catName,barcode);
                itemModels.add(itemModel);

            }
        }
        cursor.close();
        return itemModels;
    }

    /**
     * Reads the legacy "history" table, which OldDataBaseHelper creates, so it expects a
     * connection from openOldHelper; excluded names work as in getAllHistoryItems.
     */
    public ArrayList<ItemModel> getAllOldHistoryItems(String[] exceptionsArray)  throws SQLException {
        String mSelectionClause = null;
        String[] mSelectionArgs = null;
        if(exceptionsArray.length!=0) {
            mSelectionClause = KEY_NAME + "!=?";
            for (int i = 0; i < exceptionsArray.length - 1; i++) {
                mSelectionClause = mSelectionClause + "AND " + KEY_NAME + "!=?";
            }
            mSelectionArgs=exceptionsArray;
        }
        ArrayList<ItemModel> itemModels = new ArrayList<>();
        Cursor cursor = database.query(OLD_TABLE_NAME, new String[]{
                KEY_NAME, KEY_PRICE, KEY_TYPE},
                mSelectionClause, mSelectionArgs, null, null, null);

        if((cursor != null) && cursor.getCount()>0){
            for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
                String name=cursor.getString(cursor.getColumnIndex(KEY_NAME));
                double price = Double.valueOf(cursor.getString(cursor.getColumnIndex(KEY_PRICE)));
                String type=cursor.getString(cursor.getColumnIndex(KEY_TYPE));
                // The legacy table holds only name, price and type, so price type 0,
                // NO_CATEGORY_ID and the "No category" label are filled in, and no barcode is
                // passed.
                int priceType = 0;
                int catId = NO_CATEGORY_ID;
                String catName = "No category";
                ItemModel itemModel=new ItemModel(name, 0.0, price, 0.0, type,
                        priceType, catId, catName);
                itemModels.add(itemModel);

            }
        }
        cursor.close();
        return itemModels;
    }

    /**
     * name is the primary key, so at most one row matches; returns null when none does.
     */
    public ItemModel getHistoryItem(String itemName) throws SQLException {
        ItemModel itemModel=null;
        Cursor cursor = database.query(TABLE_NAME, new String[]{
                KEY_NAME, KEY_PRICE, KEY_TYPE,KEY_PRICE_TYPE,
                KEY_CAT_ID, KEY_CAT_NAME, KEY_BARCODE},
                KEY_NAME+"=?", new String[]{itemName}, null, null, null);

        if((cursor != null) && cursor.getCount()>0){
            for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
                double price = Double.valueOf(cursor.getString(cursor.getColumnIndex(KEY_PRICE)));
                String type=cursor.getString(cursor.getColumnIndex(KEY_TYPE));
                int priceType=cursor.getInt(cursor.getColumnIndex(KEY_PRICE_TYPE));
                int catId=NO_CATEGORY_ID;
                if(cursor.getColumnIndex(KEY_CAT_ID)!=-1) {
                    catId = cursor.getInt(cursor.getColumnIndex(KEY_CAT_ID));
                }
                String catName=cursor.getString(cursor.getColumnIndex(KEY_CAT_NAME));
                String barcode="";
                if(cursor.getColumnIndex(KEY_BARCODE)!=-1) {
                    barcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
                }
                itemModel=new ItemModel(itemName,0,price,0,type,priceType,
                        catId,catName,barcode);

            }
        }
        cursor.close();
        return itemModel;
    }

    /**
     * itemName must hold at least one character, since substring(0, 1) is taken on it.
     */
    public ArrayList<ItemModel> getItemsLikeName(String itemName){
        String newLowerCase = itemName.toLowerCase();
        // SQLite's LIKE ignores case only for ASCII letters, so a second pattern with the first
        // letter upper-cased also catches names such as Cyrillic ones that start with a capital;
        // for "milk" the patterns are %milk% and %Milk%.
        String newUpperCase = itemName.substring(0, 1).toUpperCase() + itemName.substring(1);
        ArrayList<ItemModel> items = new ArrayList<>();
        Cursor c = database.rawQuery("SELECT " +
                KEY_NAME+","+KEY_PRICE+","+KEY_TYPE+","+KEY_PRICE_TYPE+","+KEY_CAT_ID+","+KEY_CAT_NAME+","+KEY_BARCODE+
                " FROM " + TABLE_NAME +
                " where (" + KEY_NAME + " like ?) OR (" + KEY_NAME + " like ?)",
                new String[]{"%" + newLowerCase + "%", "%" + newUpperCase + "%"});
        if((c != null) && c.getCount()>0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                String name=c.getString(c.getColumnIndex(KEY_NAME));
                double price = Double.valueOf(c.getString(c.getColumnIndex(KEY_PRICE)));
                String type=c.getString(c.getColumnIndex(KEY_TYPE));
                int priceType=c.getInt(c.getColumnIndex(KEY_PRICE_TYPE));
                int catId=NO_CATEGORY_ID;
                if(c.getColumnIndex(KEY_CAT_ID)!=-1) {
                    catId=c.getInt(c.getColumnIndex(KEY_CAT_ID));
                }
                String catName=c.getString(c.getColumnIndex(KEY_CAT_NAME));
                String barcode="";
                if(c.getColumnIndex(KEY_BARCODE)!=-1) {
                    barcode = c.getString(c.getColumnIndex(KEY_BARCODE));
                }
                ItemModel itemModel=new ItemModel(name,0,price,0,type,priceType,
                        catId,catName,barcode);
                items.add(itemModel);
            }
        }
        c.close();
        return items;
    }

    /**
     * Returns every item name in no set order, or an empty list when the table is empty.
     */
    public ArrayList<String> getHistoryNames(){
        ArrayList<String> namesArray=new ArrayList<>();
        Cursor cursor = database.query(TABLE_NAME, new String[]{
                KEY_NAME}, null, null, null, null, null);
        if((cursor != null) && cursor.getCount()>0){
            for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                namesArray.add(name);
            }
        }
        return namesArray;
    }

    /**
     * The barcode column is not unique, so when several rows share a barcode the last row the
     * cursor visits wins; returns null when none match. The argument goes into the model because
     * the barcode column is not queried.
     */
    public ItemModel getByBarcode(String barcode){
        ItemModel item=null;
        Cursor cursor = database.query(TABLE_NAME, new String[]{
                KEY_NAME, KEY_PRICE, KEY_TYPE,KEY_PRICE_TYPE,
                KEY_CAT_ID, KEY_CAT_NAME},
                KEY_BARCODE+"=?", new String[]{barcode}, null, null, null);

        if((cursor != null) && cursor.getCount()>0){
            for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
                String name=cursor.getString(cursor.getColumnIndex(KEY_NAME));
                double price = Double.valueOf(cursor.getString(cursor.getColumnIndex(KEY_PRICE)));
                String type=cursor.getString(cursor.getColumnIndex(KEY_TYPE));
                int priceType=cursor.getInt(cursor.getColumnIndex(KEY_PRICE_TYPE));
                int catId=NO_CATEGORY_ID;
                if(cursor.getColumnIndex(KEY_CAT_ID)!=-1) {
                    catId = cursor.getInt(cursor.getColumnIndex(KEY_CAT_ID));
                }
                String catName= cursor.getString(cursor.getColumnIndex(KEY_CAT_NAME));
                item= new ItemModel(name,0,price,0,type,priceType,catId,catName,barcode);
            }
        }
        return item;
    }

    /**
     * Runs the given SQL through execSQL on the open database and returns no rows, so it suits
     * statements that change data or schema rather than SELECT.
     */
    public void query(String query){
        database.execSQL(query);
    }
}
