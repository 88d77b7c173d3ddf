/*
 * Each create method assembles its statement with a StringBuilder: an autoincrement _ID primary
 * key, the table's own columns, then a unique constraint with on conflict replace. That clause
 * makes an insert whose unique column matches an existing row delete the old row and insert the
 * new one, which the stores use as an upsert. The statements have no IF NOT EXISTS, so each must
 * run only on a database that lacks that table, as in an open helper's onCreate or onUpgrade.
 */
package com.talderex.daily.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Database tables definitions.
 */

public final class Tables {
    
    private Tables() {
    }
    
    /**
     * These names are spliced into SQL text both here and in the stores' queries.
     */
    public static final String KEY_VALUE_TABLE = "kv_store";
    public static final String STREAM_CACHE_TABLE = "stream_cache";
    public static final String ACCOUNTS_TABLE = "accounts";
    public static final String READ_MARK_TABLE = "read_mark";
    public static final String SEARCH_HISTORY_TABLE = "search_history";
    
    public static void createAccountsTable(SQLiteDatabase db) {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE ").append(ACCOUNTS_TABLE).append(" ( ");
        // ACCOUNTS_TABLE is unique on ID, so a second row for the same account id replaces the
        // first.
        b.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        b.append(Columns.ID).append(" INTEGER NOT NULL, ");
        b.append(Columns.CREATED).append(" INTEGER NOT NULL, ");
        b.append(Columns.DATA).append(" TEXT, ");
        // unique
        b.append(" unique").append(" ( ").append(Columns.ID).append(" ) ");
        b.append("on conflict replace").append(" );");
        db.execSQL(b.toString());
    }
    
    public static void createKvStoreTable(SQLiteDatabase db) {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE ").append(KEY_VALUE_TABLE).append(" ( ");
        b.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // KEY is NOT NULL and unique, so putValue replaces the row for an existing key.
        b.append(Columns.KEY).append(" TEXT NOT NULL, ");
        b.append(Columns.VALUE).append(" TEXT, ");
        b.append(Columns.CREATED).append(" INTEGER NOT NULL, ");
        // unique
        b.append(" unique").append(" ( ").append(Columns.KEY).append(" ) ");
        b.append("on conflict replace").append(" );");
        db.execSQL(b.toString());
    }
    
    public static void createStreamCacheTable(SQLiteDatabase db) {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE ").append(STREAM_CACHE_TABLE).append(" ( ");
        b.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        b.append(Columns.KEY).append(" TEXT NOT NULL, ");
        // DATA, CREATED, TYPE and FLAG are NOT NULL, so an insert missing any of them fails.
        b.append(Columns.DATA).append(" TEXT NOT NULL, ");
        b.append(Columns.CREATED).append(" INTEGER NOT NULL, ");
        b.append(Columns.TYPE).append(" TEXT NOT NULL, ");
        // FLAG holds the saveFlag written by putStream, 1 or 0.
        b.append(Columns.FLAG).append(" INTEGER NOT NULL, ");
        b.append(Columns.EXTRA).append(" TEXT, ");
        // unique
        b.append(" unique").append(" ( ").append(Columns.KEY).append(" ) ");
        b.append("on conflict replace").append(" );");
        db.execSQL(b.toString());
    }
    
    public static void createReadMarkTable(SQLiteDatabase db) {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE ").append(READ_MARK_TABLE).append(" ( ");
        b.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // One row per post id; re-marking replaces it.
        b.append(Columns.ID).append(" INTEGER NOT NULL, ");
        // TEXT affinity stores the integer 1 written by the store as text, which the string "1"
        // filter in getReadMarksAll matches.
        b.append(Columns.VALUE).append(" TEXT, ");
        b.append(Columns.CREATED).append(" INTEGER NOT NULL, ");
        // unique
        b.append(" unique").append(" ( ").append(Columns.ID).append(" ) ");
        b.append("on conflict replace").append(" );");
        db.execSQL(b.toString());
    }
    
    public static void createSearchHistoryTable(SQLiteDatabase db) {
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE ").append(SEARCH_HISTORY_TABLE).append(" ( ");
        b.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // KEYWORD is unique, so saving the same keyword again deletes its old row and inserts one
        // with a new _ID and CREATED.
        b.append(Columns.KEYWORD).append(" TEXT NOT NULL, ");
        b.append(Columns.CREATED).append(" INTEGER NOT NULL, ");
        // unique
        b.append(" unique").append(" ( ").append(Columns.KEYWORD).append(" ) ");
        b.append("on conflict replace").append(" );");
        db.execSQL(b.toString());
    }
    
    /**
     * Implementing BaseColumns brings in the _ID column name used as each table's primary key.
     */
    public static class Columns implements BaseColumns {
        // general columns

        public static final String KEY = "key";
        public static final String ID = "id";
        /**
         * Used by UserDataStore rows.
         */
        public static final String USER_ID = "user_id";
        public static final String DATA = "data";
        public static final String VALUE = "value";
        public static final String CREATED = "created";
        public static final String TYPE = "type";
        public static final String EXTRA = "extra";
        public static final String FLAG = "flag";

        // search history
        public static final String KEYWORD = "keyword";

    }

}
