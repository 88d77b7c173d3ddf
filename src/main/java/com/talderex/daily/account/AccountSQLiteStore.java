/*
 * Persists accounts in a SQLite table inside accounts.db, with one row per save. Each row holds
 * the account id, the save time in milliseconds and the account's JSON in a data column. Reads
 * parse that JSON back with ApiHelper's Gson, and getAll returns the rows newest first by the
 * created column. SQLiteExceptions are printed and turned into false, null or zero results rather
 * than thrown. Tables creates the table when the database file is first made.
 */
package com.talderex.daily.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.talderex.api.ApiHelper;
import com.talderex.daily.db.DatabaseUtils;
import com.talderex.daily.db.Tables;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccountSQLiteStore implements IAccountStore {

    private static final boolean DEBUG = false;
    private static final String TAG = AccountSQLiteStore.class.getSimpleName();

    static String DB_NAME = "accounts.db";
    static int DB_VERSION = 1;
    /**
     * Sort clause for getAll: newest save first.
     */
    static String ORDER_BY_CREATED = " created DESC ";

    private Context mContext;
    private DBHelper mDbHelper;

    public AccountSQLiteStore(Context context) {
        mContext = context;
        mDbHelper = new DBHelper(mContext, DB_NAME, DB_VERSION);
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    @Override
    public boolean put(AccountInfo account) {
        boolean success = false;
        // A user and a token are both needed; if either is missing, the call fails without
        // touching the database.
        if (account == null || account.getUser() == null || account.getToken() == null) {
            return success;
        }

        final String table = Tables.ACCOUNTS_TABLE;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            ContentValues values = getAccountContentValues(account);
            // insert returns the new row id, or -1 on error, so only a positive id counts as
            // success.
            long id = db.insert(table, null, values);
            success = id > 0L;
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return success;
    }

    @Override
    public AccountInfo get(String id) {
        AccountInfo account = null;
        // An empty or null id yields null without running a query.
        if (StringUtils.isEmpty(id)) {
            return account;
        }

        final String table = Tables.ACCOUNTS_TABLE;
        final String where = "id =? ";
        final String[] whereArgs = new String[]{id};
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(table, null, where, whereArgs, null, null, null);
            // Only the first matching row is used.
            if (cursor != null && cursor.moveToFirst()) {
                String s = DatabaseUtils.parseString(cursor, "data");
                account = ApiHelper.getGson().fromJson(s, AccountInfo.class);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return account;
    }

    @Override
    public boolean remove(String id) {
        boolean success = false;

        // An empty or null id fails without touching the database.
        if (StringUtils.isEmpty(id)) {
            return success;
        }

        final String table = Tables.ACCOUNTS_TABLE;
        final String where = "id =? ";
        final String[] whereArgs = new String[]{String.valueOf(id)};
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        int affected = 0;
        try {
            affected = db.delete(table, where, whereArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // Success means at least one row with this id was deleted.
        success = affected > 0;

        return success;
    }

    @Override
    public boolean clear() {
        final String table = Tables.ACCOUNTS_TABLE;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        int affected = 0;
        try {
            affected = db.delete(table, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // An already empty table also gives false.
        return affected > 0;
    }

    @Override
    public List<AccountInfo> getAll() {
        final String table = Tables.ACCOUNTS_TABLE;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        List<AccountInfo> list = null;

        try {
            cursor = db.query(table, null, null, null, null, null, ORDER_BY_CREATED);
            // A null cursor gives null, while an empty table gives an empty list.
            if (cursor == null) {
                return list;
            }

            String s;
            list = new ArrayList<AccountInfo>();
            // The column index is looked up once before the loop; each row's data JSON becomes one
            // AccountInfo.
            int dataIndex = cursor.getColumnIndexOrThrow("data");
            AccountInfo account;
            while (cursor.moveToNext()) {
                s = cursor.getString(dataIndex);
                account = ApiHelper.getGson().fromJson(s, AccountInfo.class);
                list.add(account);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @Override
    public int put(Collection<AccountInfo> accounts) {
        return 0;
    }

    @Override
    public int remove(Collection<AccountInfo> accounts) {
        return 0;
    }

    private static ContentValues getAccountContentValues(AccountInfo accountInfo) {
        ContentValues cv = new ContentValues();
        cv.put("id", accountInfo.getId());
        // Save time that ORDER_BY_CREATED sorts on, so the most recently saved row comes first.
        cv.put("created", System.currentTimeMillis());
        cv.put("data", accountInfo.toJson());
        return cv;
    }

    private static class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String dbName, int version) {
            super(context, dbName, null, version);
        }

        /**
         * Runs only when the database file does not exist yet.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Tables.createAccountsTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
