package com.garretia.quickshop.database.provider;

/**
 * Common constants for the SQLite operations
 */
public interface SQLiteOperation {

    /** Key to retrieve the _id field of a single row. */
    public static final String KEY_LAST_ID = "com.placeandroid.quickshop.sqlite.KEY_LAST_ID";

    /** Key for the affected rows by a delete or update operation. */
    public static final String KEY_AFFECTED_ROWS = "com.placeandroid.quickshop.sqlite.KEY_AFFECTED_ROWS";

    /**
     * Distinct operation codes; any new operation needs a value not already used.
     */
    public static final int INSERT = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;
}
