package com.talderex.push.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talderex.push.internal.util.PackageUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The push SDK's stored state, in the SharedPreferences file "push_settings".
 */
public class Settings {
    /**
     * The push server (MQTT broker) when neither the "server_uri" preference nor the system property
     * "push.server.uri" names one. Runs and tests on this machine set one of them.
     */
    private static final String DEFAULT_SERVER_URI = "tcp://moment.talderex.com:1883";
    private static final long FEEDBACK_INTERVAL = 24 * 3600 * 1000L;
    private static final String PREFIX_APP = "app_package_";
    private static final String PREFIX_RECEIVER = "receiver_class_";
    private static final String PREFIX_NO_DISTURBING = "no_disturbing_";

    private static Settings sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    public static synchronized Settings getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new Settings(app);
        }
        return sInstance;
    }

    private Settings(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("push_settings", Context.MODE_PRIVATE);
    }

    public String getServerUri() {
        return mPreferences.getString("server_uri",
                System.getProperty("push.server.uri", DEFAULT_SERVER_URI));
    }

    // ------------ device and debug

    public String getDeviceId() {
        return mPreferences.getString("device_id", null);
    }

    /**
     * @return true when the stored id changed
     */
    public boolean saveDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId) || deviceId.equals(getDeviceId())) {
            return false;
        }
        return mPreferences.edit().putString("device_id", deviceId).commit();
    }

    public boolean getDebugMode() {
        return mPreferences.getBoolean("debug_mode", false);
    }

    public void saveDebugMode(boolean debug) {
        mPreferences.edit().putBoolean("debug_mode", debug).apply();
    }

    // ------------ the package with the highest SDK version seen

    public String getMaxSdkPackage() {
        return mPreferences.getString("max_sdk_package", null);
    }

    public int getMaxSdkVersion() {
        return mPreferences.getInt("max_sdk_version", 0);
    }

    public void saveMaxSdkInfo(String packageName, int sdkVersion) {
        mPreferences.edit().putString("max_sdk_package", packageName)
                .putInt("max_sdk_version", sdkVersion).apply();
    }

    public void clearMaxSdkPackage() {
        mPreferences.edit().remove("max_sdk_package").remove("max_sdk_version").apply();
    }

    /**
     * Forgets the saved package when it is no longer installed.
     */
    public void checkMaxSdkPackage() {
        String packageName = getMaxSdkPackage();
        if (!TextUtils.isEmpty(packageName)
                && PackageUtils.getPackageInfo(mContext, packageName) == null) {
            clearMaxSdkPackage();
        }
    }

    // ------------ the apps this service serves

    public void saveAppPackage(String packageName, String versionName) {
        mPreferences.edit().putString(PREFIX_APP + packageName, String.valueOf(versionName)).apply();
    }

    public void removeAppPackage(String packageName) {
        mPreferences.edit().remove(PREFIX_APP + packageName).apply();
    }

    public Set<String> getAppPackages() {
        Set<String> packages = new HashSet<String>();
        for (String key : mPreferences.getAll().keySet()) {
            if (key.startsWith(PREFIX_APP)) {
                packages.add(key.substring(PREFIX_APP.length()));
            }
        }
        return packages;
    }

    public void saveReceiverClass(String packageName, String className) {
        mPreferences.edit().putString(PREFIX_RECEIVER + packageName, className).apply();
    }

    public String getReceiverClass(String packageName) {
        return mPreferences.getString(PREFIX_RECEIVER + packageName, null);
    }

    /**
     * @param start first hour of day (0-23) in which the app gets no messages
     * @param end   first hour after that time; start == end means no such time
     */
    public void saveNoDisturbing(String packageName, int start, int end) {
        mPreferences.edit().putString(PREFIX_NO_DISTURBING + packageName, start + "," + end).apply();
    }

    public void removeNoDisturbing(String packageName) {
        mPreferences.edit().remove(PREFIX_NO_DISTURBING + packageName).apply();
    }

    public boolean isNoDisturbing(String packageName) {
        String value = mPreferences.getString(PREFIX_NO_DISTURBING + packageName, null);
        if (value == null) {
            return false;
        }
        String[] range = value.split(",");
        int start = Integer.parseInt(range[0]);
        int end = Integer.parseInt(range[1]);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // a time that passes midnight has start > end
        return start <= end ? (hour >= start && hour < end) : (hour >= start || hour < end);
    }

    // ------------ messages

    public String getLastReceivedMessageId() {
        return mPreferences.getString("last_message_id", null);
    }

    public void saveLastReceivedMessageId(String messageId) {
        mPreferences.edit().putString("last_message_id", messageId).apply();
    }

    public int getMessageCount() {
        return mPreferences.getInt("message_count", 0);
    }

    public void saveMessageCount(int count) {
        mPreferences.edit().putInt("message_count", count).apply();
    }

    /**
     * Counts one delivered message for the next feedback and keeps its id with it.
     */
    public void addFeedbackMessage(String messageId) {
        String ids = getFeedbackMessageIds();
        mPreferences.edit().putInt("message_count", getMessageCount() + 1)
                .putString("feedback_ids", TextUtils.isEmpty(ids) ? messageId : ids + "," + messageId)
                .apply();
    }

    public String getFeedbackMessageIds() {
        return mPreferences.getString("feedback_ids", null);
    }

    public void clearFeedbackData() {
        mPreferences.edit().remove("feedback_ids").apply();
    }

    public void saveLastReportTime(long time) {
        mPreferences.edit().putLong("last_report_time", time).apply();
    }

    /**
     * Feedback goes out once a day at most, and only when messages were counted since the last.
     */
    public boolean needMessageFeedback() {
        long last = mPreferences.getLong("last_report_time", 0);
        return getMessageCount() > 0 && System.currentTimeMillis() - last >= FEEDBACK_INTERVAL;
    }
}
