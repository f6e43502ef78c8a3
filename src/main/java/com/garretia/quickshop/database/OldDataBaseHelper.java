/*
 * Opens the "mydatabase" SQLite file at version 1. When the file is first created, it makes the
 * listNames table without a position column and the history table with name, price, type and a
 * text category. MainTable and HistoryTable reach it through their openOldHelper methods.
 */
package com.garretia.quickshop.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OldDataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mydatabase";
    private static final int DATABASE_VERSION = 1;

    private static final String DROP_LIST_TABLE="DROP TABLE IF EXISTS listNames";

    private static final String DROP_HISTORY_TABLE="DROP TABLE IF EXISTS history";

    private static final String CREATE_LIST_TABLE="CREATE TABLE listNames" +
            " (_id integer primary key autoincrement, name text not null, date text not null, items text not null)";

    private static final String CREATE_HISTORY_TABLE="CREATE TABLE history(name text primary key not null, price text not null, type text not null, category text)";

    private Context context;

    public OldDataBaseHelper(Context context) {
        // конструктор суперкласса
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_LIST_TABLE);
        db.execSQL(CREATE_HISTORY_TABLE);
    }

    /**
     * Drops both tables and rebuilds them empty, so every stored list and history row is lost when
     * the version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_LIST_TABLE);

        db.execSQL(DROP_HISTORY_TABLE);

        onCreate(db);
    }
}
