/*
 * Handles one parcelled push message per intent, handed over by start(). A message with no text is
 * dropped. Otherwise a stat is recorded and the message is routed by type, then a
 * PushReceivedEvent is posted. Post messages mark the current data as expired. When push is
 * enabled and the home screen is not visible, they also cache the full post and show a
 * notification that opens WelcomeActivity. Delete messages parse their text as a date, clear the
 * cache and delete streams. Clear messages go to DataCacheService.clearAll. Info and unknown types
 * show a notification whose tap target is an empty in-package broadcast.
 */
package com.talderex.daily.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.DailyMessage;
import com.talderex.daily.app.WelcomeActivity;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.common.event.PushDeleteEvent;
import com.talderex.daily.common.event.PushReceivedEvent;
import com.talderex.daily.controller.CacheController;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.db.AppDataStore;
import com.talderex.daily.util.DateUtils;
import com.talderex.daily.util.StatUtils;
import com.mcxiaoke.next.utils.LogUtils;

import java.util.Date;

import jodd.datetime.JDateTime;

public class PushDataService extends BaseIntentService {
    private static final String TAG = PushDataService.class.getSimpleName();

    public PushDataService() {
        super(TAG);
    }

    /**
     * The message travels as a parcelable extra under AppIntents.EXTRA_DATA, the same key
     * onHandleIntentSafe reads back.
     */
    public static void start(Context context, DailyMessage pm) {
        Intent intent = new Intent(context, PushDataService.class);
        intent.putExtra(AppIntents.EXTRA_DATA, pm);
        context.startService(intent);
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
        DailyMessage pm = intent.getParcelableExtra(AppIntents.EXTRA_DATA);
        // A null text drops every type before any stat or event. This includes delete messages,
        // which need the text as their date.
        if (pm == null || pm.text == null) {
            return;

        }
        // Recorded once for each accepted message, whatever its type, keyed by pm.id.
        StatUtils.onPushPostReceivedEvent(this, pm.id);
        switch (pm.type) {
            case DailyMessage.TYPE_POST:
                doPost(pm);
                break;
            case DailyMessage.TYPE_DELETE:
                doDelete(pm);
                break;
            case DailyMessage.TYPE_INFO:
                doInfo(pm);
                break;
            case DailyMessage.TYPE_CLEAR:
                doClear(pm);
                break;
            // Unrecognised types are treated like info messages, so they still produce a
            // notification.
            default:
                doInfo(pm);
                break;
        }
        // Posted after the type handler returns. For a parsed delete, PushDeleteEvent is therefore
        // posted before this event.
        postEvent(new PushReceivedEvent(pm));
    }

    private void doPost(DailyMessage pm) {
        // The data is marked expired even when no notification follows, so the next load can
        // notice new content.
        StateMachine.getInstance().setCurrentDataExpired(true);
        boolean pushEnabled = getApp().getPreferenceController().isPushEnabled();
        boolean homeVisible = StateMachine.getInstance().isHomeVisible();
        // Caching runs before the notification is shown, so the full post may already be cached
        // when the user taps it.
        if (pushEnabled && !homeVisible) {
            doCachePost(pm.id);
            showPostNotification(this, pm);
        }
    }

    private void doCachePost(final int id) {
        DataController dc = getApp().getDataController();
        // Any Throwable from fetching or caching is swallowed, so a failed fetch only skips
        // caching and never stops the notification.
        try {
            Post post = dc.getPostFull(id);
            if (post != null) {
                CacheController cc = getApp().getCacheController();
                cc.putPost(post);
            }
        } catch (Throwable e) {

        }
    }

    private void doDelete(DailyMessage pm) {
        // If the text does not parse, nothing is cleared or deleted and no PushDeleteEvent is
        // posted.
        Date date = DateUtils.parseDate(pm.text);
        if (date != null) {
            // dt is the stream key for the parsed day. That day's stream and the like stream are
            // deleted, while the whole cache is cleared, not just that day's entries.
            String dt = DateUtils.getPrestoDate(new JDateTime(date));
            LogUtils.v(TAG, "doDelete() date=" + date + " dt=" + dt);
            CacheController cc = getApp().getCacheController();
            cc.clear();
            AppDataStore store = getApp().getAppDataStore();
            store.deleteStream(dt);
            store.deleteStream(Constants.LIKE_STREAM_DATE_TEXT);
            postEvent(new PushDeleteEvent(pm));
        }
    }

    private void doInfo(DailyMessage pm) {
        PushDataService.showInfoNotification(this, pm);

    }

    private void doClear(DailyMessage pm) {
        DataCacheService.clearAll(this);
    }

    public static void showInfoNotification(Context context, DailyMessage pm) {
        // A fresh id per call means notifications stack instead of replacing each other. The same
        // id also serves as the pending intent's request code.
        int id = DataHolder.getAutoId();
        // Set the pending intent
        PendingIntent pi = getEmptyPendingIntent(context, id);
        PushDataService.showNotification(context, id,
                pm.title, pm.text, pm.title, pi);
    }

    public static void showPostNotification(Context context, DailyMessage pm) {
        int id = DataHolder.getAutoId();
        // Set the pending intent
        PendingIntent pi = getPostPendingIntent(context, id, pm);
        showNotification(context, id, pm.title,
                pm.text, pm.title, pi);
    }


    public static void showNotification(Context context, int id, CharSequence title,
                                        CharSequence text, CharSequence ticker, PendingIntent pi) {
        // Used as the notification's displayed time.
        long now = System.currentTimeMillis();
        NotificationManager nm = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // 设置通知的小图标
        builder.setSmallIcon(R.drawable.ic_status_notify);
        // 设置通知的内容意图
        builder.setContentIntent(pi);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setWhen(now);
        builder.setOngoing(false);
        // 通知是否自动取消
        builder.setAutoCancel(true);
        // With auto-cancel, tapping removes the notification.
        builder.setOnlyAlertOnce(true);

        try {
            // Both notify calls use the same id, so the second replaces the first and the
            // notification left showing has the launcher small icon. Any exception from either
            // call is swallowed.
            nm.notify(id, builder.build());

            builder.setSmallIcon(R.drawable.ic_launcher);
            nm.notify(id, builder.build());

        } catch (Exception e) {
        }
    }


    private static PendingIntent getPostPendingIntent(Context context, int requestCode, DailyMessage
            pm) {
        // The whole message plus EXTRA_PUSH=true goes to WelcomeActivity. NEW_TASK is required
        // because the context may not be an activity.
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra(AppIntents.EXTRA_DATA, pm);
        intent.putExtra(AppIntents.EXTRA_PUSH, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Making the action unique per id keeps each notification's intent distinct. Without it,
        // FLAG_UPDATE_CURRENT could rewrite the message extra of an earlier notification's pending
        // intent.
        intent.setAction(String.valueOf(requestCode));
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getEmptyPendingIntent(Context context, int id) {
        // The intent carries only the package, with no action or extras. FLAG_IMMUTABLE keeps
        // senders from filling it in.
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
