/*
 * Brings the server-side device registration in line with the wanted push setting and then
 * refreshes the pull alarms. Both sync variants only start the service. doSync registers or
 * unregisters as needed, stores the resulting registered flag and posts a PushCheckEvent when a
 * server call was made. It then calls PullNotificationHelper.checkAlarmSet on every run.
 */
package com.talderex.daily.service;

import android.content.Context;
import android.content.Intent;

import com.talderex.api.exception.ApiException;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.event.PushCheckEvent;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.controller.PreferenceController;
import com.mcxiaoke.next.utils.LogUtils;

// 检查推送配置
public class PushCheckService extends BaseIntentService {
    private static final String TAG = PushCheckService.class.getSimpleName();

    /**
     * Without the extra, doSync uses the stored push flag as the wanted state.
     */
    public static void sync(Context context) {
        Intent i = new Intent(context, PushCheckService.class);
        context.startService(i);
    }

    public static void sync(Context context, boolean enable) {
        Intent i = new Intent(context, PushCheckService.class);
        i.putExtra(AppIntents.EXTRA_BOOLEAN, enable);
        // 强制覆盖当前设置值
        context.startService(i);
    }

    public PushCheckService() {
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
        // The command is only logged; every intent runs the same sync.
        final int cmd = intent.getIntExtra(AppIntents.EXTRA_CMD, 0);

        LogUtils.v(TAG, "onHandleIntent() cmd:" + cmd);
        doSync(intent);
    }

    private void doSync(Intent intent) {
        PreferenceController pc = getApp().getPreferenceController();
        final boolean active = pc.isPushEnabled();
        boolean registered = pc.isPushServiceRegistered();
        // The extra overrides the stored flag for this run only: it is not saved, and
        // checkAlarmSet below still reads the stored flag.
        boolean enabled = intent.getBooleanExtra(AppIntents.EXTRA_BOOLEAN, //
                active);
        boolean posted = false;
        LogUtils.d(TAG, "doSync() device udid: " + getApp().getUDID());
        LogUtils.d(TAG, "doSync() device enabled: " + enabled
                + " registered=" + registered);
        if (enabled) {
            if (!registered) {
                registered = registerDevice();
                posted = true;
            }
        } else {
            if (registered) {
                boolean ok = unregisterDevice();
                // A failed unregister leaves the device counted as registered, so the next sync
                // tries again.
                registered = ok ? false : true;
                posted = true;
            }
        }
        pc.savePushServiceRegistered(registered);
        if (posted) {
            postEvent(new PushCheckEvent(enabled, registered));
        }

        PullNotificationHelper.checkAlarmSet(this);
    }

    private boolean registerDevice() {
        boolean result = false;
        DataController dc = getApp().getDataController();
        try {
            dc.registerDevice();
            result = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "registerDevice() ex=" + e);
        }
        return result;
    }

    /**
     * A 404 from the server counts as success, since the device is then not registered there; any
     * other API error or exception returns false.
     */
    private boolean unregisterDevice() {
        boolean result = true;
        DataController dc = getApp().getDataController();
        try {
            dc.unregisterDevice();
        } catch (ApiException e) {
            LogUtils.e(TAG, "unregisterDevice() ex=" + e);
            if (e.status != 404) {
                result = false;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterDevice() ex=" + e);
            result = false;
        }
        return result;
    }
}
