/*
 * Wraps one SQLite table of categories (id, unique name, color, sort position) for creating,
 * updating, deleting and ordered reading. openNewHelper must run before anything else: it opens a
 * writable database through DataBaseHelper, keeps it in the database field that every other method
 * uses, and creates the table if it is absent. closeNewHelper closes it through the same helper.
 * getAllItems returns CategoryModel objects sorted by position.
 */
package com.garretia.quickshop.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garretia.quickshop.app.App;
import com.garretia.quickshop.model.CategoryModel;

import java.util.ArrayList;

public class CategoryTable {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_COLOR = "color";
	public static final String KEY_POSITION = "position";
	private static final String TABLE_NAME = App.CATEGORIES_TABLE;
	/**
	 * Null until openNewHelper runs; every query and update method reads it.
	 */
	private SQLiteDatabase database;
	private DataBaseHelper newDbHelper;
	private OldDataBaseHelper oldDbHelper;
	private Context context;

	public CategoryTable(Context context) {
		this.context = context;
	}

	public CategoryTable openNewHelper() throws SQLException {
		newDbHelper = new DataBaseHelper(context);
		database = newDbHelper.getWritableDatabase();
		createTableIfNotExists();
		return this;
	}
	/**
	 * Same column layout as the category tables built in DataBaseHelper.updateBase step 3; IF NOT
	 * EXISTS makes each repeated open harmless.
	 */
	public void createTableIfNotExists() {
		database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME 
				+" (_id integer not null primary key autoincrement, "
				+"name text not null unique, "
				+"color integer not null, "
				+"position integer not null default 0)");
	}

	public void closeNewHelper() {
		newDbHelper.close();
	}

	/**
	 * Inserts with position 0, then sets position to the new row id, so a category stored as id 12
	 * gets position 12 and sorts after rows with lower positions. If the insert fails, for example
	 * on a duplicate name since name is unique, insert gives -1, the follow-up update matches no
	 * row and -1 is returned.
	 */
	public long addItem (CategoryModel item) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, item.getName());
		values.put(KEY_COLOR, item.getColor());
		values.put(KEY_POSITION, 0);
		long rowID = database.insert(TABLE_NAME, null, values);
		values.clear();
		values.put(KEY_POSITION, rowID);
		database.update(TABLE_NAME, values, KEY_ROWID + " = ?", new String[] {String.valueOf(rowID)});

		return rowID;
	}

	/**
	 * Returns the count of rows deleted (0 or 1, since _id is the primary key), not a row id.
	 */
	public long dellItem(int id){
		long rowID = database.delete(TABLE_NAME, KEY_ROWID+"="+id, null);
		return rowID;
	}

	/**
	 * Like the color and position updates below, returns the number of rows changed, 0 when the id
	 * matches no row.
	 */
	public long updateItemName(String id, String name) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		long rowID = database.update(TABLE_NAME, values, KEY_ROWID + " = ?", new String[] {id});
		return rowID;
	}
	public long updateItemColor(String id, int color) {
		ContentValues values = new ContentValues();
		values.put(KEY_COLOR, color);
		long rowID = database.update(TABLE_NAME, values, KEY_ROWID + " = ?", new String[] {id});
		return rowID;
	}
	public long updateItemPosition(String id, int position) {
		ContentValues values = new ContentValues();
		values.put(KEY_POSITION, position);
		long rowID = database.update(TABLE_NAME, values, KEY_ROWID + " = ?", new String[] {id});
		return rowID;		
	}


	public ArrayList<CategoryModel> getAllItems()
			throws SQLException {
		ArrayList<CategoryModel> itemModels = new ArrayList<CategoryModel>();
		int itemId;
		String itemName;
		int color;
		int position;
		// Ordered by position ascending; rows that share a position come back in no guaranteed
		// order.
		Cursor cursor = database.query(TABLE_NAME, new String[] {
				KEY_ROWID, KEY_NAME, KEY_COLOR, KEY_POSITION
		}, null, null, null, null, KEY_POSITION + " ASC");
		// On an empty table the loop is skipped and an empty list is returned.
		if (cursor != null && cursor.getCount()>0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				itemId = cursor.getInt(cursor.getColumnIndex(KEY_ROWID));
				itemName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				color = cursor.getInt(cursor.getColumnIndex(KEY_COLOR));
				position = cursor.getInt(cursor.getColumnIndex(KEY_POSITION));
				itemModels.add(new CategoryModel(itemId, itemName, color, position));
				cursor.moveToNext();
			}
		}
		cursor.close();

		return itemModels;
	}

}
