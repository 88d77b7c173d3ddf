/*
 * Keeps a per-user SQLite database whose file name is the current user id, switching files when
 * account callbacks report a new user. The helper is created lazily by checkInit and set back to
 * null by close, so onInit and onLogin close the old file's helper before building one for the new
 * id. onLogout and onRemove leave the current database as it is. The helper's onCreate and
 * onUpgrade define no tables.
 */
package com.talderex.daily.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talderex.api.model.BaseModel;
import com.talderex.daily.account.IAccountCallback;

public class UserDataStore implements IAccountCallback {
    private static final String TAG = UserDataStore.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * A file named "0" also matches the starting value of mUserId.
     */
    public static final String DEFAULT_DB_NAME = "0";
    /**
     * Version passed to the helper; its onUpgrade does nothing.
     */
    static int DB_VERSION = 1;
    static String ORDER_BY_ID_DESC = " id DESC ";
    static String ORDER_BY_ID = " id ";
    static String ORDER_BY_CREATED_DESC = " created DESC ";

    private static class UserDBHelper extends SQLiteOpenHelper {

        public UserDBHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

    private Context mContext;
    private UserDBHelper mDbHelper;
    /**
     * Doubles as the database file name; "0" until onInit or onLogin sets a real id.
     */
    private String mUserId = String.valueOf(0);

    public UserDataStore(Context context) {
        mContext = context;
        checkInit();
    }

    @Override
    public void onInit(String userId) {
        // The id must be set before checkInit so the new helper opens the file for this user.
        mUserId = userId;
        close();
        checkInit();
    }

    @Override
    public void onLogin(String from, String to) {
        mUserId = to;
        close();
        checkInit();
    }

    @Override
    public void onLogout(String userId) {
    }

    @Override
    public void onRemove(String userId) {
    }

    /**
     * Does nothing while a helper exists, which is why callers close first when switching users.
     */
    private void checkInit() {
        if (mDbHelper == null) {
            mDbHelper = new UserDBHelper(mContext, mUserId, DB_VERSION);
        }
    }

    public boolean isInitialized() {
        return mDbHelper != null;
    }

    /**
     * Nulling the helper lets the next checkInit build one for the current mUserId; until then
     * isInitialized returns false.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Builds a row of id, user id, creation time, type and the model's JSON, with CREATED set to
     * the current epoch milliseconds.
     */
    private static ContentValues buildContentValues(BaseModel data, String userId, String id,
                                                    int type) {
        long now = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put(Tables.Columns.ID, id);
        cv.put(Tables.Columns.USER_ID, userId);
        cv.put(Tables.Columns.CREATED, now);
        cv.put(Tables.Columns.TYPE, type);
        cv.put(Tables.Columns.DATA, data.toJson());
        return cv;
    }
}
