/*
 * Wraps one SQLite file, data.db, holding four app-wide tables: a string key-value store, a cache
 * of serialized Stream objects keyed by date text, read marks per post id, and a short search
 * history. Each query or write takes a readable or writable handle from the shared DBHelper, which
 * creates the tables on first open and adds the search history table when upgrading from below
 * version 4. Writes rely on the unique-with-replace constraints built in Tables, so putting an
 * existing key replaces its row instead of failing. Most errors are caught and logged or ignored,
 * and callers get -1, 0, false or null in place of an exception.
 */
package com.talderex.daily.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talderex.daily.MainApp;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.common.Constants;
import com.talderex.daily.controller.CacheController;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.db.Tables.Columns;
import com.talderex.daily.util.DateUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AppDataStore {
    private static final String TAG = AppDataStore.class.getSimpleName();
    private static final boolean DEBUG = false;

    static String DB_NAME = "data.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, so onUpgrade must then
     * create whatever the new version adds.
     */
    static int DB_VERSION = 4;

    /**
     * Creates the tables in onCreate for a new file and brings older files up to DB_VERSION in
     * onUpgrade.
     */
    private static class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Tables.createKvStoreTable(db);
            Tables.createStreamCacheTable(db);
            Tables.createReadMarkTable(db);
            Tables.createSearchHistoryTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A file below version 4 lacks the search history table that onCreate now makes, so
            // only that table is added and the other tables keep their rows.
            if (oldVersion < 4) {
                Tables.createSearchHistoryTable(db);
            }
        }
    }

    private Context mContext;
    private DBHelper mDbHelper;

    public AppDataStore(Context context) {
        mContext = context;
        // Building the helper opens nothing; the file is created or upgraded on the first
        // getReadableDatabase or getWritableDatabase call.
        mDbHelper = new DBHelper(mContext, DB_NAME, DB_VERSION);
    }

    /**
     * The helper is kept after closing, so a later data call reopens the database through it.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public void deleteValues(Collection<String> keyList) {
        if (keyList == null || keyList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final String where = Columns.KEY + " =? ";
        // All deletes share one transaction: an exception skips setTransactionSuccessful, so
        // endTransaction rolls back every delete already done in the loop.
        db.beginTransaction();
        try {
            for (String key : keyList) {
                String[] args = {key};
                db.delete(Tables.KEY_VALUE_TABLE, where, args);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // ignored
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the rows removed, 0 or 1 since KEY is unique, or -1 for an empty key or a failed
     * delete.
     */
    public long deleteValue(String key) {
        long res = -1;
        if (StringUtils.isEmpty(key)) {
            return res;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final String where = Columns.KEY + " =? ";
        String[] args = {key};
        try {
            res = db.delete(Tables.KEY_VALUE_TABLE, where, args);
        } catch (Exception e) {
            // ignored
        }
        return res;
    }

    public long putValue(String key, String value) {
        long res = -1;
        // A null value is rejected, but an empty string is stored.
        if (StringUtils.isEmpty(key) || (value == null)) {
            return res;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            ContentValues cv = getKVStoreCV(key, value);
            // With the unique KEY constraint this overwrites any row for the same key; the result
            // is the new row id, or -1 when the insert fails or throws.
            res = db.replaceOrThrow(Tables.KEY_VALUE_TABLE, null, cv);
        } catch (Exception e) {
            // ignored
        }
        return res;
    }

    public String getValue(String key) {
        String res = null;
        if (StringUtils.isEmpty(key)) {
            return res;
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        final String where = Columns.KEY + " =? ";
        String[] args = {key};
        String[] columns = {Columns.VALUE};
        Cursor cursor = null;
        try {
            cursor = db.query(Tables.KEY_VALUE_TABLE, columns, where, args, null, null, null);
            // KEY is unique, so only the first row can match.
            if (cursor != null && cursor.moveToFirst()) {
                res = DatabaseUtils.parseString(cursor, Columns.VALUE);
            }
        } catch (Exception e) {
            // ignored
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Streams with no date or no posts are never cached, the same test getStream applies on
     * reading. saveFlag is stored in FLAG and later decides whether getPastStream accepts the
     * entry. Returns the row id, or -1.
     */
    public long putStream(Stream stream, boolean saveFlag) {
        long res = -1;
        if ((stream == null) || (stream.date == null) || (stream.posts == null)
                || stream.posts.isEmpty()) {
            return res;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            // The stream's own date is the cache key, so saving a second stream with the same date
            // replaces the first.
            ContentValues cv = getStreamCV(stream.date, stream, saveFlag);
            res = db.replaceOrThrow(Tables.STREAM_CACHE_TABLE, null, cv);
        } catch (Exception e) {
            LogUtils.e(TAG, "putStream() stream=" + stream.date + " error=" + e);
        }
        return res;
    }

    /**
     * Looks up the row keyed by date and parses its JSON into a Stream. A row that fails the flag
     * test or parses to an incomplete stream is deleted and null is returned; a missing row or an
     * error also gives null.
     */
    private Stream getStream(String date, boolean checkFlag) {
        Stream stream = null;
        if (StringUtils.isEmpty(date)) {
            return stream;
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        final String where = Columns.KEY + " =? ";
        String[] args = {date};
        boolean deleteInvalid = false;
        Cursor cursor = null;
        try {
            cursor = db.query(Tables.STREAM_CACHE_TABLE, null, where, args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getStreamCV stores a true saveFlag as 1, so flag 1 means the entry was written
                // with saveFlag set.
                int flag = DatabaseUtils.parseInt(cursor, Columns.FLAG);
                // entries saved without the flag are dropped when the flag is required
                if (checkFlag && (flag != 1)) {
                    deleteInvalid = true;
                } else {
                    String data = DatabaseUtils.parseString(cursor, Columns.DATA);
                    if (StringUtils.isNotEmpty(data)) {
                        // Parsing uses the Gson instance held by the app's DataController.
                        DataController dc = MainApp.get().getDataController();
                        stream = dc.getGson().fromJson(data, Stream.class);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getStream() error=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A stored row can still parse to a stream with no date or posts; it is handled like an
        // invalid entry.
        if ((stream != null) && ((stream.date == null) || (stream.posts == null)
                || stream.posts.isEmpty())) {
            stream = null;
            deleteInvalid = true;
        }
        // Deletion runs after the cursor is closed, so the bad row is gone and the next call for
        // this date just finds nothing.
        if (deleteInvalid) {
            deleteStream(date);
        }
        return stream;
    }

    /**
     * Accepts the cached entry whatever its flag.
     */
    public Stream getCurrentStream(String date) {
        return getStream(date, false);
    }

    /**
     * The liked stream is cached under the fixed key LIKE_STREAM_DATE_TEXT and accepted whatever
     * its flag.
     */
    public Stream getLikedStream() {
        return getStream(Constants.LIKE_STREAM_DATE_TEXT, false);
    }

    /**
     * Only entries saved with saveFlag true are returned; others are deleted on this read.
     */
    public Stream getPastStream(String date) {
        return getStream(date, true);
    }

    public boolean hasStream(String date) {
        boolean res = false;
        if (StringUtils.isEmpty(date)) {
            return res;
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Selecting a constant checks existence without loading the DATA text.
        String sql = "SELECT 1 FROM " + Tables.STREAM_CACHE_TABLE + " WHERE " + Columns.KEY
                + " =? ";
        String[] args = {date};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                res = true;
            }
        } catch (Exception e) {
            // A failed query counts as no stream.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    public int deleteStream(String date) {
        int res = 0;
        if (StringUtils.isEmpty(date)) {
            return res;
        }
        String key = date;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String where = Columns.KEY + " =? ";
        String[] args = {key};
        try {
            res = db.delete(Tables.STREAM_CACHE_TABLE, where, args);
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteStream() error=" + e);
        }
        return res;
    }

    /**
     * Deletes every cached stream whose CREATED time, in epoch milliseconds as written by
     * getStreamCV, is below deleteBefore; e.g. passing now minus 86400000 drops entries older than
     * one day. Returns the rows removed, 0 on error.
     */
    public int purgeStream(long deleteBefore) {
        int res = 0;
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            String where = Columns.CREATED + " <? ";
            String[] args = {String.valueOf(deleteBefore)};
            res = db.delete(Tables.STREAM_CACHE_TABLE, where, args);
        } catch (Exception e) {
            LogUtils.e(TAG, "purgeStream() error=" + e);
        }
        return res;
    }

    public int clearStream() {
        int res = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            res = db.delete(Tables.STREAM_CACHE_TABLE, null, null);
        } catch (Exception e) {
            LogUtils.e(TAG, "clearStream() error=" + e);
        }
        return res;
    }

    /**
     * Ids of zero or less are skipped. Marking an id again replaces its row through the unique ID
     * constraint, refreshing CREATED.
     */
    public void putReadMark(int postId) {
        if (postId <= 0) {
            return;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            db.insertOrThrow(Tables.READ_MARK_TABLE, null, getReadMarkCV(postId));
        } catch (Exception e) {
            LogUtils.e(TAG, "putReadMark()  error=" + e);
        }
    }

    /**
     * All inserts share one transaction, so an exception on any id rolls back the whole batch.
     */
    public void putReadMarks(Collection<String> readMarks) {
        if ((readMarks == null) || readMarks.isEmpty()) {
            return;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String postId : readMarks) {
                db.insertOrThrow(Tables.READ_MARK_TABLE, null, getReadMarkCV(postId));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(TAG, "putReadMarks()  error=" + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Newest first, shared by the read mark and search history queries.
     */
    private static String ORDER_BY_CREATED_DESC = Columns.CREATED + " DESC ";

    /**
     * Returns marked post ids newest first, an empty list when there are none, or null if the
     * query fails.
     */
    public List<Integer> getReadMarksAll() {
        List<Integer> res = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            String[] columns = {Columns.ID};
            String where = Columns.VALUE + " =? ";
            // Every mark written by getReadMarkCV has VALUE 1, so this matches all marks stored
            // here.
            String[] args = {String.valueOf(1)};
            cursor = db.query(Tables.READ_MARK_TABLE, columns, where, args, null, null,
                    ORDER_BY_CREATED_DESC);
            if (cursor != null) {
                res = new ArrayList<Integer>();
                while (cursor.moveToNext()) {
                    int postId = DatabaseUtils.parseInt(cursor, Columns.ID);
                    res.add(postId);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getReadMarksAll() error=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Rows left in the search history after each save.
     */
    public static final int SEARCH_HISTORY_MAX_SIZE = 3;

    /**
     * Inserts and then trims, so the table holds at most SEARCH_HISTORY_MAX_SIZE rows after every
     * save; saving a keyword already present replaces its row and makes it the newest.
     */
    public void saveSearchHistory(String text) {
        putSearchHistory(text);
        purgeSearchHistory();
    }

    /**
     * Same insert-then-trim order as the single-text form, with the inserts done in one
     * transaction.
     */
    public void saveSearchHistory(Collection<String> items) {
        putSearchHistory(items);
        purgeSearchHistory();
    }

    /**
     * Removes every search history row.
     */
    public void clearSearchHistory() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            db.delete(Tables.SEARCH_HISTORY_TABLE, null, null);
        } catch (Exception e) {
            LogUtils.e(TAG, "clearSearchHistory()  error=" + e);
        }

    }

    private void purgeSearchHistory() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            // Keeps the SEARCH_HISTORY_MAX_SIZE rows with the newest CREATED and deletes the rest;
            // e.g. with five rows the two oldest go.
            String sql = " DELETE FROM " + Tables.SEARCH_HISTORY_TABLE + " WHERE " + Columns._ID
                    + " NOT IN " + " ( SELECT " + Columns._ID + " FROM " + Tables.SEARCH_HISTORY_TABLE
                    + " ORDER BY " + Columns.CREATED + " DESC " + " LIMIT " + SEARCH_HISTORY_MAX_SIZE
                    + " ) ";

            db.execSQL(sql);
        } catch (Exception e) {
            LogUtils.e(TAG, "putSearchHistory()  error=" + e);
        }
    }

    /**
     * Empty text is skipped and not stored.
     */
    private void putSearchHistory(String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            db.insertOrThrow(Tables.SEARCH_HISTORY_TABLE, null, getSearchHistoryCV(text));
        } catch (Exception e) {
            LogUtils.e(TAG, "putSearchHistory()  error=" + e);
        }
    }

    /**
     * Items are not checked for empty text here; any exception, such as a null item breaking the
     * NOT NULL keyword column, rolls back the whole batch.
     */
    private void putSearchHistory(Collection<String> items) {
        if ((items == null) || items.isEmpty()) {
            return;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String text : items) {
                db.insertOrThrow(Tables.SEARCH_HISTORY_TABLE, null, getSearchHistoryCV(text));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(TAG, "putSearchHistory()  error=" + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns keywords newest first, leaving out empty ones, or null if the query fails.
     */
    public Collection<String> getSearchHistory() {
        List<String> res = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            String[] columns = {Columns.KEYWORD};
            cursor = db.query(Tables.SEARCH_HISTORY_TABLE, columns, null, null, null, null,
                    ORDER_BY_CREATED_DESC);
            if (cursor != null) {
                res = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String keyword = cursor.getString(0);
                    if (StringUtils.isNotEmpty(keyword)) {
                        res.add(keyword);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getSearchHistoryAll() error=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * TYPE is always "stream", and EXTRA holds DateUtils.getTime text for the same moment as
     * CREATED.
     */
    private static ContentValues getStreamCV(String key, Stream stream, boolean flag) {
        long created = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put(Columns.KEY, key);
        cv.put(Columns.DATA, stream.toJson());
        cv.put(Columns.CREATED, created);
        cv.put(Columns.TYPE, "stream");
        cv.put(Columns.EXTRA, DateUtils.getTime(created));
        // ContentValues stores the boolean, which SQLite keeps as 1 or 0 and getStream tests
        // against 1.
        cv.put(Columns.FLAG, flag);
        return cv;
    }

    /**
     * String form used by putReadMarks; it writes the same row shape as the int form below.
     */
    private static ContentValues getReadMarkCV(String id) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.ID, id);
        cv.put(Columns.VALUE, 1);
        cv.put(Columns.CREATED, System.currentTimeMillis());
        return cv;
    }

    /**
     * Int form used by putReadMark.
     */
    private static ContentValues getReadMarkCV(int id) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.ID, id);
        cv.put(Columns.VALUE, 1);
        cv.put(Columns.CREATED, System.currentTimeMillis());
        return cv;
    }

    /**
     * CREATED is refreshed on every put, since a put replaces the whole row.
     */
    private static ContentValues getKVStoreCV(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.KEY, key);
        cv.put(Columns.VALUE, value);
        cv.put(Columns.CREATED, System.currentTimeMillis());
        return cv;
    }

    /**
     * A fresh CREATED on each insert is what orders the history and decides which rows the purge
     * keeps.
     */
    private static ContentValues getSearchHistoryCV(String keyword) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.KEYWORD, keyword);
        cv.put(Columns.CREATED, System.currentTimeMillis());
        return cv;
    }
}
