/*
 * Wraps the application's default SharedPreferences with typed getters and setters for single
 * settings, each resolving its key from a string resource, plus generic put, apply and remove
 * helpers keyed by raw strings. Nothing is monitored until startMonitor registers one change
 * listener; while it is registered, each change passes through onPreferenceChanged, which first
 * handles the developer-mode key and then forwards the change to callbacks added with
 * registerCallback. stopMonitor removes that listener and drops every callback, so callers must
 * register again after a later startMonitor. All writes use apply(), which updates the in-memory
 * values at once and persists them in the background. As an account callback it clears two refresh
 * timestamps on login and logout, so the next checks read them as never done.
 */
package com.talderex.daily.controller;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.account.IAccountCallback;
import com.talderex.daily.common.Constants;
import com.talderex.daily.common.event.DeveloperModeEvent;
import com.talderex.daily.model.IApplication;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jodd.datetime.JDateTime;

@SuppressWarnings({"unused"})
public final class PreferenceController implements IAccountCallback, IApplication {
    @SuppressWarnings("PointlessBooleanExpression")
    public static final boolean DEBUG = false;
    public static final String TAG = PreferenceController.class.getSimpleName();

    // Strong reference to the listener handed to the preferences, which keep only a weak reference
    // to it; without this field it could be garbage-collected and changes would stop arriving.
    // Null means monitoring is off.
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener;
    // Callbacks are held weakly, so a registered object can be collected without unregistering;
    // notifyCallback skips entries whose referent is gone, but they stay in the list until
    // stopMonitor clears it.
    private List<WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>> mChangeListenerRefs;
    private SharedPreferences mSp;
    private MainApp mApp;

    // Only resolves the preferences and prepares the callback list; no listener is registered
    // until startMonitor is called.
    public PreferenceController(final MainApp app) {
        mApp = app;
        mSp = PreferenceManager.getDefaultSharedPreferences(mApp);
        mChangeListenerRefs = new ArrayList<>();
    }

    @Override
    public MainApp getApp() {
        return mApp;
    }

    public SharedPreferences getSp() {
        return mSp;
    }

    // The null check makes repeated calls harmless: only the first call after construction or
    // after stopMonitor registers a listener.
    public void startMonitor() {
        if (mOnSharedPreferenceChangeListener == null) {
            mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
                    PreferenceController.this.onPreferenceChanged(sharedPreferences, key);
                }
            };
            mSp.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
        }
    }

    // Also discards all callbacks added through registerCallback, not just the framework listener.
    public void stopMonitor() {
        if (mOnSharedPreferenceChangeListener != null) {
            mSp.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
            mOnSharedPreferenceChangeListener = null;
        }
        unregisterCallbacks();
    }

    // Runs on each change while monitoring is on. The developer-mode flag is pushed to the
    // application and announced on the event bus before the generic callbacks run, so those
    // callbacks see it after the app-level update.
    private void onPreferenceChanged(SharedPreferences sp, String key) {
        // Reads the new value through getAll() only for the log line; a removed key logs as null.
        LogUtils.d(TAG, "onPreferenceChanged() key=" + key + " value=" + sp.getAll().get(key));
        if (getSpKey(R.string.sp_key_developer_mode).equals(key)) {
            boolean developMode = sp.getBoolean(key, false);
            LogUtils.d(TAG, "onPreferenceChanged() developer mode changed: " + developMode);
            getApp().setDeveloperMode(developMode);
            Bus.getDefault().post(new DeveloperModeEvent(developMode));
        }
        notifyCallback(sp, key);
    }

    // No duplicate check: registering the same listener twice makes it fire twice per change.
    public void registerCallback(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mChangeListenerRefs.add(new WeakReference<>(listener));
    }

    private void unregisterCallbacks() {
        mChangeListenerRefs.clear();
    }

    // Iterates in registration order and calls each listener still reachable through its weak
    // reference.
    private void notifyCallback(SharedPreferences sp, String key) {
        for (WeakReference<SharedPreferences.OnSharedPreferenceChangeListener> listenerRef : mChangeListenerRefs) {
            SharedPreferences.OnSharedPreferenceChangeListener listener = listenerRef.get();
            if (listener != null) {
                listener.onSharedPreferenceChanged(sp, key);
            }
        }
    }

    //////////////////////////////////////////// Sp Operations ///////////////////////////////////////////////////////////

    public void clear() {
        // Wipes every stored value, so all getters fall back to their defaults, for example
        // isFirstLaunch becomes true again.
        mSp.edit().clear().apply();
    }

    // When monitoring is on, the change event from this write reaches onPreferenceChanged, which
    // propagates the mode to the application and the bus.
    public void setDeveloperMode(final boolean value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_developer_mode), value);
        editor.apply();
    }

    public boolean isDeveloperMode() {
        return getSpBoolean(R.string.sp_key_developer_mode, false);
    }

    public void setFirstLaunch(final boolean value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_first_launch), value);
        editor.apply();
    }

    public boolean isFirstLaunch() {
        // A missing key counts as a first launch, which covers a fresh install and the state after
        // clear().
        return getSpBoolean(R.string.sp_key_first_launch, true);
    }

    public void saveLastActiveUser(String userId, String userName) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(getSpKey(R.string.sp_key_last_id), userId);
        editor.putString(getSpKey(R.string.sp_key_last_name), userName);
        editor.apply();
    }

    public String getLastUserId() {
        return getSpString(R.string.sp_key_last_id);
    }

    public String getLastUserName() {
        return getSpString(R.string.sp_key_last_name);
    }

    public void saveLastAccountField(String account) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(getSpKey(R.string.sp_key_last_account_field), account);
        editor.apply();
    }

    public String getLastAccountField() {
        return getSpString(R.string.sp_key_last_account_field);
    }

    public boolean isShortcutInstalled() {
        return getSpBoolean(R.string.sp_key_shortcut_installed, false);
    }

    // Only ever stores true; nothing here resets the flag except clear() or removeValue with the
    // same key string.
    public void saveShortcutInstalled() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_shortcut_installed), true);
        editor.apply();
    }

    public boolean isEnablePullMode() {
        return getSpBoolean(R.string.sp_key_enable_pull_mode, true);
    }

    public void saveEnablePullMode(boolean value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_enable_pull_mode), value);
        editor.apply();
    }

    // Integer getters return 0 for a missing key, through getSpInt.
    public int getOnlineConfigLastVersion() {
        return getSpInt(R.string.sp_key_online_config_last_version);
    }

    public void saveOnlineConfigLastVersion(int value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(getSpKey(R.string.sp_key_online_config_last_version), value);
        editor.apply();
    }

    public void saveOnlineConfigLastUpdate() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_online_config_last_update), System.currentTimeMillis());
        editor.apply();
    }

    public long getOnlineConfigLastUpdate() {
        return getSpLong(R.string.sp_key_online_config_last_update);
    }

    public void saveInstallsReportLastTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_installs_report_last_time), System.currentTimeMillis());
        editor.apply();
    }

    public long getInstallsReportLastTime() {
        return getSpLong(R.string.sp_key_installs_report_last_time);
    }

    // Stores the running build's version code; comparing it later with MainApp.getVersionCode
    // shows whether the stored code differs from the current build. A never-saved value reads as
    // 0.
    public void saveLastVersionCode() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(getSpKey(R.string.sp_key_last_version_code), MainApp.getVersionCode());
        editor.apply();
    }

    public int getLastVersionCode() {
        return getSpInt(R.string.sp_key_last_version_code);
    }

    public void saveLastAutoVersionCheckTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_version_check_last_time), System.currentTimeMillis());
        editor.apply();
    }

    public long getNotificationsLastUpdate() {
        return getSpLong(R.string.sp_key_notifications_last_update_time);
    }

    public void saveNotificationsLastUpdate(long value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_notifications_last_update_time), value);
        editor.apply();
    }

    // Removes the notifications timestamp, so getNotificationsLastUpdate reads 0 afterwards.
    public void clearSubscribeLastUpdateTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.remove(getSpKey(R.string.sp_key_notifications_last_update_time));
        editor.apply();
    }

    public long getLastAutoVersionCheckTime() {
        return getSpLong(R.string.sp_key_version_check_last_time);
    }

    public void saveDataLastUpdateTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_data_last_update_time), System.currentTimeMillis());
        editor.apply();
    }

    public long getDataLastUpdateTime() {
        return getSpLong(R.string.sp_key_data_last_update_time);
    }

    // A never-saved timestamp reads as 0, so the difference equals the full current epoch time,
    // the largest gap possible. The comparison is strict: a gap exactly equal to the limit is not
    // yet due.
    public boolean isDataNeedUpdate() {
        final long now = System.currentTimeMillis();
        final long lastUpdate = getDataLastUpdateTime();
        return now - lastUpdate > Constants.DATA_UPDATE_EXPIRE_TIME;
    }

    public void saveDataCacheLastPurgeTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_data_cache_last_purge), System.currentTimeMillis());
        editor.apply();
    }

    public long getDataCacheLastPurgeTime() {
        return getSpLong(R.string.sp_key_data_cache_last_purge);
    }

    public void saveImageCacheLastPurgeTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_image_cache_last_purge), System.currentTimeMillis());
        editor.apply();
    }

    public long getImageCacheLastPurgeTime() {
        return getSpLong(R.string.sp_key_image_cache_last_purge);
    }

    private int getLastPushMessageId() {
        return getSpInt(R.string.sp_key_last_push_message_id);
    }

    private void saveLastPushMessageId(int id) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(getSpKey(R.string.sp_key_last_push_message_id), id);
        editor.apply();
    }

    public int getLastPromotionId() {
        return getSpInt(R.string.sp_key_promotion_last_id);
    }

    public void saveLastPromotionId(int id) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(getSpKey(R.string.sp_key_promotion_last_id), id);
        editor.apply();
    }

    public long getLastPromotionUpdateTime() {
        return getSpLong(R.string.sp_key_promotion_last_update_time);
    }

    public void saveLastPromotionUpdateTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_promotion_last_update_time), System.currentTimeMillis());
        editor.apply();
    }

    public void saveAlarmsLastCheckTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_alarms_last_check_time), System.currentTimeMillis());
        editor.apply();
    }

    public long getAlarmsLastCheckTime() {
        return getSpLong(R.string.sp_key_alarms_last_check_time);
    }

    public boolean isPushServiceRegistered() {
        return getSpBoolean(R.string.sp_key_push_service_registered, false);
    }

    public void savePushServiceRegistered(boolean value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_push_service_registered), value);
        editor.apply();
    }

    public boolean isUmengPushEnabled() {
        return getSpBoolean(R.string.sp_use_umeng_push_key, true);
    }

    public void saveUmengPushEnabled(boolean value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_use_umeng_push_key), value);
        editor.apply();
    }

    public boolean isCommentShareDialogEnabled() {
        return getSpBoolean(R.string.sp_key_comment_share_dialog_enabled, true);
    }

    public void saveCommentShareDialogEnabled(boolean value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_comment_share_dialog_enabled), value);
        editor.apply();
    }

    public void saveOfflineLastCheckTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_offline_last_time), System.currentTimeMillis());
        editor.apply();
    }

    public long getOfflineLastCheckTime() {
        return getSpLong(R.string.sp_key_offline_last_time);
    }

    public boolean isOfflineAutoOnWifi() {
        return getSpBoolean(R.string.sp_offline_auto_key, true);
    }

    public void saveOfflineAutoOnWifi(boolean value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_offline_auto_key), value);
        editor.apply();
    }

    public long getAppLastOpened() {
        return getSpLong(R.string.sp_key_app_last_opened);
    }

    public void saveAppLastOpened() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_app_last_opened), System.currentTimeMillis());
        editor.apply();
    }

    public long getReadMarkLastBackupTime() {
        return getSpLong(R.string.sp_key_read_mark_last_backup_time);
    }

    public void saveReadMarkLastBackupTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_read_mark_last_backup_time), System.currentTimeMillis());
        editor.apply();
    }

    public int getCSSLatestVersion() {
        return getSpInt(R.string.sp_key_css_latest_version);
    }

    public void saveCSSLatestVersion(int value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(getSpKey(R.string.sp_key_css_latest_version), value);
        editor.apply();
    }

    public long getCSSLastUpdateTime() {
        return getSpLong(R.string.sp_key_css_last_update_time);
    }

    public void saveCSSLastUpdateTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_css_last_update_time), System.currentTimeMillis());
        editor.apply();
    }

    public boolean needShowNewbieGuide() {
        return getSpBoolean(R.string.sp_key_show_newbie_guide_v161, true);
    }

    public void saveShowNewbieGuide(boolean showGuide) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_show_newbie_guide_v161), showGuide);
        editor.apply();
    }

    // Returns null, not an empty set, when nothing has been stored. Under the SharedPreferences
    // contract the returned set must not be modified in place; copy it before editing and save the
    // copy.
    public Set<String> getPullNotificationAlarms() {
        return mSp.getStringSet(getSpKey(R.string.sp_key_pull_notification_alarms), null);
    }

    public void savePullNotificationAlarms(Set<String> alarms) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putStringSet(getSpKey(R.string.sp_key_pull_notification_alarms), alarms);
        editor.apply();
    }

    public void removePullNotificationAlarms() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.remove(getSpKey(R.string.sp_key_pull_notification_alarms));
        editor.apply();
    }

    public boolean isPushEnabled() {
        return getSpBoolean(R.string.sp_push_enabled_key, true);
    }

    // The size is kept as a string, so the default also comes from a string resource.
    // Integer.parseInt throws NumberFormatException if the stored or default text is not a plain
    // integer.
    public int getContentFontSize() {
        String defValue = getApp().getString(R.string.sp_content_font_size_value_default);
        String value = getSpString(R.string.sp_content_font_size_key, defValue);
        return Integer.parseInt(value);
    }

    public boolean isDarkMode() {
        return getSpBoolean(R.string.sp_key_dark_mode, false);
    }

    public void saveDarkMode(boolean value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_dark_mode), value);
        editor.apply();
    }

    // With the offset on, which is the default, the app's date runs two hours behind the clock: at
    // 01:30 it returns 23:30 of the previous day, so the app's day changes at 02:00 instead of
    // midnight.
    public JDateTime newAppDate() {
        if (isEnableTimeOffset()) {
            return new JDateTime().subHour(2);
        } else {
            return new JDateTime();
        }
    }

    public boolean isEnableTimeOffset() {
        return getSpBoolean(R.string.sp_enable_time_offset_key, true);
    }

    public String getCustomHost() {
        return getSpString(R.string.sp_api_custom_host_key);
    }

    // These raw-key setters skip the resource lookup; callers must pass the exact key string a
    // resource-based getter would resolve, or the values will not meet.
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putFloat(String key, float value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    // Returns true only when a value was written. An empty key changes nothing, and a null value
    // removes the key yet still returns false.
    public boolean applyValue(String key, Object value) {
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        if (value == null) {
            removeValue(key);
            return false;
        }
        // Boxed types choose the matching typed setter; the branches are exclusive, so their order
        // does not matter.
        if (value instanceof Boolean) {
            final boolean v = (boolean) value;
            putBoolean(key, v);
            return true;
        } else if (value instanceof Integer) {
            final int v = (int) value;
            putInt(key, v);
            return true;
        } else if (value instanceof Long) {
            final long v = (long) value;
            putLong(key, v);
            return true;
        } else if (value instanceof String) {
            final String v = (String) value;
            putString(key, v);
            return true;
        } else if (value instanceof Float) {
            final float v = (float) value;
            putFloat(key, v);
            return true;
        }
        // Any other type, for example a Double or a Set, is ignored and nothing is written.
        return false;
    }

    // An empty key is ignored silently instead of being passed to the editor.
    public void removeValue(final String key) {
        if (StringUtils.isNotEmpty(key)) {
            mSp.edit()
                    .remove(key)
                    .apply();
        }
    }

    // A missing timestamp reads as 0, so the check is due at once; here a gap exactly equal to
    // Constants.TIME_DAY already counts as due, unlike the strict comparison in isDataNeedUpdate.
    public boolean isNeedAccountUserUpdate() {
        long lastUpdate = mSp.getLong(getSpKey(R.string.sp_key_active_user_last_update), 0);
        long now = System.currentTimeMillis();
        return (now - lastUpdate) >= Constants.TIME_DAY;
    }

    public void saveLastAccountUserUpdate() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_active_user_last_update), System.currentTimeMillis());
        editor.apply();
    }

    // After removal isNeedAccountUserUpdate returns true on its next call.
    public void clearLastAccountUserUpdate() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.remove(getSpKey(R.string.sp_key_active_user_last_update));
        editor.apply();
    }

    @Override
    public void onInit(String activeUserId) {

    }

    @Override
    public void onLogin(String oldUserId, String newUserId) {
        // Switching accounts resets the user-refresh and notifications timestamps so the next
        // checks treat both as never done for the new account.
        clearLastAccountUserUpdate();
        clearSubscribeLastUpdateTime();
    }

    @Override
    public void onLogout(String oldUserId) {
        clearLastAccountUserUpdate();
        clearSubscribeLastUpdateTime();
    }

    @Override
    public void onRemove(String removedUserId) {

    }

    ////////////////////////////////////////////////// Sp Helper Functions ////////////////////////////////////////////////////

    private String getSpString(int keyId) {
        // Missing string keys yield null, so callers such as getLastUserId and getCustomHost must
        // handle null.
        return getSpString(keyId, null);
    }

    private String getSpString(int keyId, String defValue) {
        final String key = getSpKey(keyId);
        final String value = mSp.getString(key, defValue);
        return value;
    }

    private int getSpInt(int keyId) {
        // Numeric getters default to 0, which the timestamp checks read as never recorded.
        return getSpInt(keyId, 0);
    }

    private int getSpInt(int keyId, int defValue) {
        return mSp.getInt(getSpKey(keyId), defValue);
    }

    private long getSpLong(int keyId) {
        return getSpLong(keyId, 0);
    }

    private long getSpLong(int keyId, long defValue) {
        return mSp.getLong(getSpKey(keyId), defValue);
    }

    // Booleans have no single-argument overload; each caller states its own default, which is what
    // a missing key or a fresh store reports.
    private boolean getSpBoolean(int keyId, boolean defValue) {
        final String key = getSpKey(keyId);
        final boolean value = mSp.getBoolean(key, defValue);
        return value;
    }

    // Joins the id and the resolved key text with an underscore: id "42" and key text "foo" give
    // "42_foo".
    private String getSpKeyForUserId(String id, int keyId) { // 与userid关联的sp key
        return String.format("%1$s_%2$s", id, mApp.getString(keyId));
    }

    // Keys are the resource's string value, not its id, so changing that text in the resources
    // leaves values stored under the old text unreachable.
    private String getSpKey(int keyId) { // 普通的sp key
        return mApp.getString(keyId);
    }

}
