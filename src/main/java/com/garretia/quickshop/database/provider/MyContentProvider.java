package com.garretia.quickshop.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.garretia.quickshop.R;
import com.garretia.quickshop.database.DataBaseHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyContentProvider extends ContentProvider {

    /**
     * Assigned in onCreate. The table providers copy these into TABLE_NAME, so they must be set
     * before those classes load.
     */
    static String ITEM_PATH;
    static String CATEGORY_PATH;
    static String LIST_PATH;
    /**
     * Every content URI handled here must use this authority; it is also the authority given to
     * each table provider.
     */
    static final String AUTHORITY = "com.placeandroid.quickshop.provider";
    static final String MIME_DIR = "vnd.android.cursor.dir/vnd.";
    static final String MIME_ITEM = "vnd.android.cursor.item/vnd.";


    /**
     * Match codes are shared by all tables, so a code gives only the URI shape; the table comes
     * from the first path segment.
     */
    static final int URI_ALL = 1;
    static final int URI_ONE_ID = 2;
    static final int URI_ONE_NAME = 3;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Map<String, SQLiteTableProvider> SCHEMA = new ConcurrentHashMap<>();

    DataBaseHelper dbHelper;
    SQLiteDatabase db;




    public MyContentProvider() {

    }

    @Override
    public boolean onCreate() {
        dbHelper = new DataBaseHelper(getContext());

        ITEM_PATH= getContext().getResources().getString(R.string.table_items);
        CATEGORY_PATH = getContext().getResources().getString(R.string.table_categories);
        LIST_PATH = "listNames";

        // Preparing the content provider for CRUD operations.
        uriMatcher.addURI(AUTHORITY, ITEM_PATH, URI_ALL);
        // Items are addressed by name (any single segment), while categories and lists are
        // addressed by numeric _id.
        uriMatcher.addURI(AUTHORITY, ITEM_PATH+"/*", URI_ONE_NAME);
        uriMatcher.addURI(AUTHORITY, CATEGORY_PATH, URI_ALL);
        uriMatcher.addURI(AUTHORITY, CATEGORY_PATH+"/#", URI_ONE_ID);
        uriMatcher.addURI(AUTHORITY, LIST_PATH, URI_ALL);
        uriMatcher.addURI(AUTHORITY, LIST_PATH+"/#", URI_ONE_ID);


        // Populating the table providers for accessing the data base
        SCHEMA.put(LIST_PATH, new ListTableProvider(AUTHORITY));
        // Constructing these sets each provider's static URI and loads its class only after the
        // paths above are assigned.
        SCHEMA.put(CATEGORY_PATH, new CategoryTableProvider(AUTHORITY));
        SCHEMA.put(ITEM_PATH, new ItemTableProvider(AUTHORITY));

        return true;
    }

    /**
     * Helper method that determines the table from the given URI.
     *
     * @param uri
     *            The URI of the database.
     * @return The name of the database table.
     */
    private static String getTableName(Uri uri) {
        // The first segment is the table name, e.g. "listNames/5" gives "listNames", which is the
        // key into SCHEMA.
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new SQLiteException("Unknown uri "+uri);
        }

        String tableName = getTableName(uri);
        SQLiteTableProvider tableProvider = SCHEMA.get(tableName);

        switch (uriMatcher.match(uri)) {
            case URI_ALL:
                // This default ordering needs a name column, which all three tables declare.
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "name ASC";
                }
                break;
            // If it is requested a single row, then add to the select statement the id and
            // its value. otherwise it will get all the rows and leave the selection parameters
            // unchanged.
            case URI_ONE_ID:
                // The caller's selection and arguments are discarded and replaced by a match on
                // this id.
                String id = uri.getLastPathSegment();

                // FIXME: when use a field other then _id, maybe it is necessary to base the
                // selection on the value of other column.
                selection = "_id=?";
                selectionArgs = new String[] {id};
                break;
            case URI_ONE_NAME:

                String name = uri.getLastPathSegment();

                selection = "name=?";
                selectionArgs = new String[] {name};
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: "+uri);

        }

        db = dbHelper.getReadableDatabase();


        Cursor cursor = tableProvider.query(db, projection, selection, selectionArgs,
                sortOrder);

        // Cursors watch the table's base URI, so a change notified for any row URI in that table
        // reaches them.
        cursor.setNotificationUri(getContext().getContentResolver(),
                tableProvider.getBaseUri());

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new SQLiteException("Unknown uri " + uri);
        }
        // A ONE_ID or ONE_NAME URI is accepted too; only its first segment picks the table and the
        // rest is ignored.
        String tableName = getTableName(uri);
        SQLiteTableProvider tableProvider = SCHEMA.get(tableName);

        db = dbHelper.getWritableDatabase();
        long rowID = tableProvider.insert(db, values);

        Uri resultUri = ContentUris.withAppendedId(tableProvider.getBaseUri(), rowID);
        // The new row's URI lies under the table's base URI, which query cursors watch.
        getContext().getContentResolver().notifyChange(resultUri, null);

        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new SQLiteException("Unknown uri " + uri);
        }

        String tableName = getTableName(uri);
        SQLiteTableProvider tableProvider = SCHEMA.get(tableName);

        // With URI_ALL the caller's selection passes through unchanged, so it alone limits which
        // rows are deleted.
        switch (uriMatcher.match(uri)) {
            case URI_ALL:
                // let the current selection parameters unchanged.
                break;
            case URI_ONE_ID:
                // If it is requested a single row, then add to the select statement the id and
                // its value. otherwise it will get all the rows and leave the selection parameters
                // unchanged.
                String id = uri.getLastPathSegment();

                // FIXME: when use a field other then _id, maybe it is necessary to base the
                // selection on the value of other column.
                selection = "_id=?";
                selectionArgs = new String[] {id};
                break;
            case URI_ONE_NAME:

                String name = uri.getLastPathSegment();

                selection = "name=?";
                selectionArgs = new String[] {name};
                break;
        }

        db = dbHelper.getWritableDatabase();
        int affectedRows = tableProvider.delete(db, selection, selectionArgs);

        // Observers are notified only when rows actually changed.
        if (affectedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return affectedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new SQLiteException("Unknown uri " + uri);
        }

        String tableName = getTableName(uri);
        SQLiteTableProvider tableProvider = SCHEMA.get(tableName);

        switch (uriMatcher.match(uri)) {
            case URI_ALL:
                // let the current selection parameters unchanged.
                break;
            case URI_ONE_ID:
                // If it is requested a single row, then add to the select statement the id and
                // its value. otherwise it will get all the rows and leave the selection parameters
                // unchanged.
                String id = uri.getLastPathSegment();

                // FIXME: when use a field other then _id, maybe it is necessary to base the
                // selection on the value of other column.
                selection = "_id=?";
                selectionArgs = new String[] {id};
                break;
            case URI_ONE_NAME:

                String name = uri.getLastPathSegment();

                selection = "name=?";
                selectionArgs = new String[] {name};
                break;
        }

        db = dbHelper.getWritableDatabase();
        int affectedRows = tableProvider.update(db, values, selection, selectionArgs);

        if (affectedRows > 0) {
            // Notifies the content observers of the requested uri.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return affectedRows;
    }

    @Override
    public String getType(Uri uri) {
        // Stays null for a URI the matcher does not know.
        String type = null;

        switch (uriMatcher.match(uri)) {
            case URI_ALL:
                // E.g. ".../listNames" gives
                // "vnd.android.cursor.dir/vnd.com.placeandroid.quickshop.provider.listNames".
                type = MIME_DIR.concat(AUTHORITY+".")
                        .concat(getTableName(uri));
                break;
            case URI_ONE_ID:
                type = MIME_ITEM.concat(AUTHORITY+".")
                        .concat(getTableName(uri));
                break;
            case URI_ONE_NAME:
                type = MIME_ITEM.concat(AUTHORITY+".")
                        .concat(getTableName(uri));
                break;
        }

        return type;
    }

}
