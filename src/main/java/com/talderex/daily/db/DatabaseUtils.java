package com.talderex.daily.db;

import android.database.Cursor;

/**
 * Reads one column of the cursor's current row by name; an unknown column throws
 * IllegalArgumentException.
 */
public final class DatabaseUtils {

    private DatabaseUtils() {
    }

    public static String parseString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static int parseInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }
}
