package com.talderex.push.internal;

import android.content.Context;
import android.util.Log;

import com.mcxiaoke.next.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's log: its own level for logcat (DebugConfig sets it), file logging through LogUtils.
 */
public class Logger {
    private static final String TAG = "DPush-v210";
    private static final Map<String, Long> sTraces = new ConcurrentHashMap<String, Long>();
    private static volatile int sLevel = Log.WARN;

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void setFileLoggingLevel(Context context, int level) {
        LogUtils.setFileLoggingLevel(context, level);
    }

    public static void v(String tag, String message) {
        if (sLevel <= Log.VERBOSE) Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        if (sLevel <= Log.DEBUG) Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (sLevel <= Log.INFO) Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        if (sLevel <= Log.WARN) Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        if (sLevel <= Log.ERROR) Log.e(tag, message);
    }

    /**
     * A warning that also goes to the log file.
     */
    public static void fw(String tag, String message) {
        w(tag, message);
        LogUtils.fw(tag, message);
    }

    public static void startTrace(String operation) {
        sTraces.put(operation, System.currentTimeMillis());
    }

    /**
     * @return the milliseconds since startTrace of the same operation, 0 when it was not started
     */
    public static long stopTrace(String operation) {
        Long start = sTraces.remove(operation);
        long time = start == null ? 0 : System.currentTimeMillis() - start;
        v(TAG, operation + " using " + time + "ms");
        return time;
    }
}
