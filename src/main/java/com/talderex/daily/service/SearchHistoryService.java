/*
 * Moves search history between the in-memory DataHolder and the AppDataStore database off the
 * calling thread. Each static starter sends one command: save one keyword to the store, write the
 * whole in-memory list to the store, load the stored list into memory, or clear both. The handler
 * dispatches on the command and ignores unknown values.
 */
package com.talderex.daily.service;

import android.content.Context;
import android.content.Intent;

import com.talderex.daily.common.AppIntents;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.db.AppDataStore;

import java.util.Collection;

// 同步搜索历史
public class SearchHistoryService extends BaseIntentService {

    /**
     * Command codes carried in EXTRA_CMD; they only need to be unique within this service, and
     * RemoteCSSService uses the same numbers for its own commands.
     */
    public static final int CMD_SAVE_ONE = 1001;
    public static final int CMD_SAVE_ALL = 1002;
    public static final int CMD_LOAD_ALL = 1003;
    public static final int CMD_CLEAR_ALL = 1004;

    private static final boolean DEBUG = false;
    private static final String TAG = SearchHistoryService.class.getSimpleName();

    public static void save(Context context, String keyword) {
        Intent i = new Intent(context, SearchHistoryService.class);
        i.putExtra(AppIntents.EXTRA_CMD, CMD_SAVE_ONE);
        i.putExtra(AppIntents.EXTRA_KEYWORD, keyword);
        context.startService(i);
    }

    public static void saveAll(Context context) {
        Intent i = new Intent(context, SearchHistoryService.class);
        i.putExtra(AppIntents.EXTRA_CMD, CMD_SAVE_ALL);
        context.startService(i);
    }

    public static void loadAll(Context context) {
        Intent i = new Intent(context, SearchHistoryService.class);
        i.putExtra(AppIntents.EXTRA_CMD, CMD_LOAD_ALL);
        context.startService(i);
    }

    public static void clearAll(Context context) {
        Intent i = new Intent(context, SearchHistoryService.class);
        i.putExtra(AppIntents.EXTRA_CMD, CMD_CLEAR_ALL);
        context.startService(i);
    }

    public SearchHistoryService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntentSafe(Intent intent) {
        final int cmd = intent.getIntExtra(AppIntents.EXTRA_CMD, 0);
        switch (cmd) {
            case CMD_SAVE_ONE:
                doSaveOne(intent);
                break;
            case CMD_SAVE_ALL:
                doSaveAll();
                break;
            case CMD_LOAD_ALL:
                doLoadAll();
                break;
            case CMD_CLEAR_ALL:
                doClearAll();
                break;
            default:
                break;
        }
    }

    private void doSaveOne(Intent intent) {
        // The keyword is passed on as received; a missing extra arrives as null.
        String keyword = intent.getStringExtra(AppIntents.EXTRA_KEYWORD);
        AppDataStore store = getApp().getAppDataStore();
        store.saveSearchHistory(keyword);

    }

    private void doSaveAll() {
        // The store receives the in-memory list as it stands when this command runs, not when it
        // was sent.
        DataHolder dh = DataHolder.getInstance();
        Collection<String> list = dh.getSearchHistory();
        AppDataStore store = getApp().getAppDataStore();
        store.saveSearchHistory(list);

    }

    private void doLoadAll() {
        // Runs in the opposite direction to doSaveAll: the stored collection is read at handling
        // time and handed to DataHolder.
        AppDataStore store = getApp().getAppDataStore();
        Collection<String> list = store.getSearchHistory();
        DataHolder dh = DataHolder.getInstance();
        dh.setSearchHistory(list);

    }

    private void doClearAll() {
        // The in-memory list is cleared before the stored one, so it is emptied even if the store
        // call throws.
        DataHolder dh = DataHolder.getInstance();
        dh.clearSearchHistory();
        AppDataStore store = getApp().getAppDataStore();
        store.clearSearchHistory();

    }
}
