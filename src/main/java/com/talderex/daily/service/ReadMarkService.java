/*
 * Keeps the read article marks in three places: the database store, an in-memory copy in
 * DataHolder, and a comma-separated backup file. Each static starter sends one numeric command.
 * Backup writes store contents to the file, gated both by a StateMachine session flag and a
 * once-per-day time check. Restore reads the file back into the store and then loads, load copies
 * the store into DataHolder once, and save adds a single id to the store.
 */
package com.talderex.daily.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.common.event.ReadMarkEvent;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.db.AppDataStore;
import com.talderex.daily.util.MiscUtils;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.Charsets;
import com.mcxiaoke.next.utils.IOUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ReadMarkService extends BaseIntentService {

    /**
     * Ten-second wait used by restore(context, true) before the backup file is read.
     */
    private static final long RESTORE_DELAY_MS = 1000 * 10L;
    private static final String TAG = ReadMarkService.class.getSimpleName();
    /**
     * Only the first 1000 ids returned by the store are written to the backup.
     */
    private static final int BACKUP_COUNT_MAX = 1000;

    public static void backup(Context context) {
        startService(context, 10601, null);
    }

    public static void load(Context context) {
        startService(context, 10603, null);
    }

    public static void restore(Context context, boolean delay) {
        Bundle args = new Bundle();
        args.putBoolean(AppIntents.EXTRA_BOOLEAN, delay);
        startService(context, 10602, args);
    }

    public static void save(Context context, int id) {
        Bundle args = new Bundle();
        args.putInt(AppIntents.EXTRA_ID, id);
        startService(context, 10604, args);
    }

    /**
     * Shared launcher: the command goes in EXTRA_CMD and any arguments are merged in from the
     * bundle.
     */
    private static void startService(Context context, int cmd, Bundle args) {
        Intent service = new Intent(context, ReadMarkService.class);
        service.putExtra(AppIntents.EXTRA_CMD, cmd);
        if (args != null) {
            service.putExtras(args);
        }
        context.startService(service);
    }

    public ReadMarkService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntentSafe(Intent intent) {
        final int cmd = intent.getIntExtra(AppIntents.EXTRA_CMD, 0);
        switch (cmd) {
            case 10601: // backup
                doBackup(intent);
                break;
            case 10602: // restore and then load
                doRestore(intent);
                break;
            case 10603: // load
                doLoad(intent);
                break;
            case 10604: // save
                doSave(intent);
                break;
            default:
                break;
        }
    }

    private void doBackup(Intent intent) {
        boolean ok = StateMachine.getInstance().isReadMarkBackedUp();
        if (!ok) {
            PreferenceController pc = getApp().getPreferenceController();
            long now = System.currentTimeMillis();
            long lastBackup = pc.getReadMarkLastBackupTime();
            // back up at most once a day
            if (now - lastBackup < Constants.TIME_DAY) {
                return;
            }
            // The flag and timestamp are recorded before the store is read, so an empty store or a
            // failed write still counts as this day's backup.
            StateMachine.getInstance().setReadMarkBackedUp(true);
            pc.saveReadMarkLastBackupTime();
            AppDataStore store = getApp().getAppDataStore();
            List<Integer> list = store.getReadMarksAll();
            if (list == null || list.isEmpty()) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            int size = list.size();
            int count = Math.min(size, BACKUP_COUNT_MAX);
            for (int i = 0; i < count; i++) {
                sb.append(",").append(list.get(i));
            }
            File file = MiscUtils.getReadMarkBackupFile();
            File tempFile = MiscUtils.getReadMarkTempBackupFile();
            try {
                // Each id was prefixed with a comma, so dropping the first character gives a plain
                // list: ids 5 and 9 build ",5,9" and write "5,9".
                String str = sb.substring(1);
                // Writing to a temp file and then renaming keeps a partly written file from
                // replacing the last backup.
                IOUtils.writeString(tempFile, str);
                tempFile.renameTo(file);
            } catch (Exception e) {
                // keep the previous backup on failure
            } finally {
                // After a successful rename the temp file no longer exists; otherwise the leftover
                // is removed here.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        }
    }

    private void doRestore(Intent intent) {
        boolean delay = intent.getBooleanExtra(AppIntents.EXTRA_BOOLEAN, false);
        if (delay) {
            SystemClock.sleep(RESTORE_DELAY_MS);
        }
        File file = MiscUtils.getReadMarkBackupFile();
        // File.length returns 0 for a missing file, so this also covers the case of no backup.
        if (file == null || file.length() == 0) {
            return;
        }
        String str = null;
        try {
            str = IOUtils.readString(file, Charsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e(TAG, "doRestore() read file error:" + e);
        }
        if (StringUtils.isEmpty(str)) {
            return;
        }
        // "5,9" splits into "5" and "9"; the ids go to the store as strings.
        String[] strs = str.split(",");
        if (strs == null || strs.length == 0) {
            return;
        }
        List<String> list = Arrays.asList(strs);
        AppDataStore store = getApp().getAppDataStore();
        store.putReadMarks(list);
        // If a load already ran this session, doLoad does nothing, so the restored marks reach the
        // store but not DataHolder.
        doLoad(intent);
    }

    private void doLoad(Intent intent) {
        // Loads once per session flag. The flag is set and the event posted even when the store is
        // empty, so listeners learn that loading finished.
        boolean loaded = StateMachine.getInstance().isReadMarkLoaded();
        if (!loaded) {
            AppDataStore store = getApp().getAppDataStore();
            List<Integer> list = store.getReadMarksAll();
            if (list != null && list.size() > 0) {
                DataHolder.getInstance().putReadMarks(list);
            }
            StateMachine.getInstance().setReadMarkLoaded(true);
            Bus.getDefault().post(new ReadMarkEvent(10603));
        }
    }

    private void doSave(Intent intent) {
        final int id = intent.getIntExtra(AppIntents.EXTRA_ID, 0);
        // A missing id defaults to 0 and is ignored, as are negative ids.
        if (id > 0) {
            AppDataStore store = getApp().getAppDataStore();
            store.putReadMark(id);
        }
    }
}
