/*
 * Shows a splash screen on a cold start, then routes the user to a push target, the first-run
 * guide or the home screen. On a warm start onCreate routes at once; otherwise it fills the market
 * badge and footer, starts first-launch, upgrade and cache work, and begins polling through a
 * Handler that calls back into handleMessage. The poll ends when enough time has passed, or when
 * the shared StateMachine reports init complete, a flag this class sets itself from a
 * DataCacheUpdateEvent received over the Bus. onMessageComplete clears the cold-start flag and
 * pending messages, picks the next screen and finishes.
 */
package com.talderex.daily.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.api.model.DailyMessage;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.Constants;
import com.talderex.daily.common.event.DataCacheUpdateEvent;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.service.DataCacheService;
import com.talderex.daily.service.ReadMarkService;
import com.talderex.daily.service.RemoteCSSService;
import com.talderex.daily.util.UIUtils;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;

import java.util.HashMap;
import java.util.Map;

import jodd.datetime.JDateTime;

public class WelcomeActivity extends Activity implements Handler.Callback {
    public static final String TAG = WelcomeActivity.class.getSimpleName();
    public static final boolean DEBUG = false;


    /**
     * Message codes dispatched by handleMessage; MSG_CHECK reschedules itself every CHECK_TIME ms
     * until MSG_COMPLETE is sent.
     */
    private static final int MSG_CHECK = 2001;
    private static final int MSG_COMPLETE = 2002;

    private static final long CHECK_TIME = 150;

    /**
     * Milliseconds measured from mStartTime: once init is complete the splash still lasts at least
     * SPLASH_TIME, and it ends at the first poll after SPLASH_TIMEOUT whether or not init
     * completed.
     */
    private static final long SPLASH_TIMEOUT = 3500;
    private static final long SPLASH_TIME = 1300;

    /**
     * Channel name to drawable and string resource ids, filled by loadMarkets only when setMarket
     * runs before the cutoff date.
     */
    private Map<String, Integer> mMarketLogoMap;
    private Map<String, Integer> mMarketTextMap;

    /**
     * Package-visible rather than private because the generated binder assigns these fields
     * directly.
     */
    @Bind(R.id.app_slogan)
    TextView mSloganText;
    @Bind(R.id.market_logo)
    ImageView mMarketLogo;
    @Bind(R.id.market_text)
    TextView mMarketText;
    @Bind(R.id.splash_footer_text)
    TextView mFooterText;

    private Handler mHandler;
    /**
     * Wall-clock time at onCreate; onMessageCheck subtracts it to get the elapsed splash time.
     */
    private long mStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mStartTime = System.currentTimeMillis();
        this.mHandler = new Handler(this);
        handleIntent(getIntent());
        // On a warm start the layout is never inflated and the views stay unbound; routing runs
        // with showSplash false, which skips the guide check.
        if (!StateMachine.getInstance().isColdStart()) {
            onMessageComplete(false);
            return;
        }
        // Order matters: the layout must exist before binding, and binding must precede setMarket
        // and setFooter, which write to the bound views.
        setContentView(R.layout.act_welcome);
        ButterKnife.bind(this);
        // Registering here lets onEventMainThread receive DataCacheUpdateEvent while the splash
        // polls.
        Bus.getDefault().register(this);

        setMarket();
        setFooter();
        checkInit();
        sendCheckMessageDelay();
    }

    private MainApp getApp() {
        // Assumes the application object is a MainApp; otherwise the cast throws
        // ClassCastException.
        return (MainApp) getApplication();
    }


    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (AppIntents.ACTION_DOUBAN_DAILY.equals(action)
                || Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String schema = uri.getScheme();
                String host = uri.getHost();
                if (Constants.REGISTER_ACTIVATED_SCHEME.equals(schema)) {
                }
            }
        }
    }

    private void loadMarkets() {
        mMarketLogoMap = new HashMap<>();
        mMarketTextMap = new HashMap<>();

        mMarketLogoMap.put(Constants.MARKET_BAIDU, R.drawable.market_baidu);
        mMarketLogoMap.put(Constants.MARKET_91, R.drawable.market_baidu);
        mMarketLogoMap.put(Constants.MARKET_HIAPK, R.drawable.market_baidu);
        mMarketLogoMap.put(Constants.MARKET_LENOVO, R.drawable.market_lenovo);
        mMarketLogoMap.put(Constants.MARKET_HUAWEI, R.drawable.market_huawei);
        mMarketLogoMap.put(Constants.MARKET_360, R.drawable.market_360);

    }

    private void setMarket() {
        // 设置联合首发截止日期（JDateTime 月份从 1 开始）
        JDateTime endDate = new JDateTime(2015, 3, 29);
        JDateTime now = new JDateTime();
        // After the cutoff both market views are hidden and the maps are never built.
        if (now.isAfterDate(endDate)) {
            mMarketLogo.setVisibility(View.GONE);
            mMarketText.setVisibility(View.GONE);
            return;
        }
        loadMarkets();
        int logo = getLogoByMarket();
        int text = getTextByMarket();
        // The lookups return -1 for a channel missing from the map, and real resource ids are
        // positive, so this check separates found from missing: an unmapped channel hides the
        // view.
        if (logo > 0) {
            mMarketLogo.setVisibility(View.VISIBLE);
            mMarketLogo.setImageResource(logo);
        } else {
            mMarketLogo.setVisibility(View.GONE);
        }
        if (text > 0) {
            mMarketText.setVisibility(View.VISIBLE);
            mMarketText.setText(text);
        } else {
            mMarketText.setVisibility(View.GONE);
        }
    }

    private int getLogoByMarket() {
        String market = MainApp.getDoubanChannel();
        Integer res = mMarketLogoMap.get(market);
        // Unboxes the resource id, or gives -1 when the channel has no entry.
        return res == null ? -1 : res;
    }

    private int getTextByMarket() {
        String market = MainApp.getDoubanChannel();
        Integer res = mMarketTextMap.get(market);
        return res == null ? -1 : res;
    }


    private void setFooter() {
        // The footer text is written only in test mode; otherwise it keeps what the layout gives
        // it.
        if (getApp().isTestMode()) {
            String verName = "1.7.7";
            String verCode = String.valueOf(177);
            String channel = "";
            String type = "release";
            // The positional format yields name-code, then channel, then type, separated by
            // spaces; with the empty channel the result has two spaces before the type.
            String footer = String.format("%1$s-%2$s %3$s %4$s",//
                    verName, verCode, channel, type);
            mFooterText.setText(footer);
            return;
        }

    }


    private void checkInit() {
        // The first-launch and upgrade checks can both set the version-changed flag; the two
        // service calls are started here while the splash shows.
        checkFirstLaunch();
        checkVersionUpgrade();
        DataCacheService.updateCurrent(getApp(), false);
        RemoteCSSService.updateLatest(getApp());
    }

    @Override
    public void onBackPressed() {
        // 启动页不响应返回键
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending MSG_CHECK or MSG_COMPLETE messages are dropped so the handler does not call back
        // into a destroyed activity.
        Bus.getDefault().unregister(this);
        removeMessages();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK:
                onMessageCheck();
                break;
            case MSG_COMPLETE:
                onMessageComplete(true);
                break;
        }
        // Returning true tells the Handler the message was consumed, including unknown codes.
        return true;
    }


    private void sendCheckMessageDelay() {
        mHandler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_TIME);
    }

    private void sendCompleteMessage() {
        mHandler.sendEmptyMessage(MSG_COMPLETE);
    }

    private void removeMessages() {
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void onMessageCheck() {
        StateMachine sm = StateMachine.getInstance();
        long now = System.currentTimeMillis();
        long interval = now - mStartTime;
        // With 150 ms polls, if init completes at 400 ms the checks before 1300 ms keep
        // rescheduling and the first one at or after 1300 ms sends MSG_COMPLETE; if init never
        // completes, the first check at or after 3500 ms does.
        if (interval >= SPLASH_TIMEOUT) {
            sendCompleteMessage();
        } else if (interval >= SPLASH_TIME && sm.isInitComplete()) {
            sendCompleteMessage();
        } else {
            sendCheckMessageDelay();
        }
    }

    private void onMessageComplete(boolean showSplash) {
        // Clearing the flag makes later launches of this activity take the warm path in onCreate;
        // removing messages stops a queued check from sending a second MSG_COMPLETE.
        StateMachine.getInstance().setColdStart(false);
        removeMessages();

        // Every branch finishes this activity; the guide is checked only when the splash was
        // shown, because the && short-circuits before showNewbieGuide can consume its saved flag.
        if (handlePush()) {
            finish();
        } else if (showSplash && showNewbieGuide()) {
            UIUtils.showGuide(this, true);
            finish();
        } else {
            UIUtils.showHome(this);
            finish();
        }
    }

    private boolean handlePush() {
        // Returns false, so routing falls through to guide or home, when there is no push flag, no
        // DailyMessage under EXTRA_DATA, or a message type other than TYPE_POST and TYPE_INFO.
        boolean handled = false;
        Intent pushIntent = getIntent();
        if (pushIntent == null) {
            return false;
        }
        boolean push = false;
        try {
            push = pushIntent.getBooleanExtra(AppIntents.EXTRA_PUSH, false);
        } catch (Exception e) {
            // 忽略无法解析的 extras
        }
        if (push) {
            DailyMessage pushMessage = pushIntent.getParcelableExtra(AppIntents.EXTRA_DATA);
            if (pushMessage == null) {
                return false;
            }
            switch (pushMessage.type) {
                // 页面跳转
                case DailyMessage.TYPE_POST:
                    UIUtils.showPageNavFromPush(this, pushMessage);
                    handled = true;
                    break;
                // 回到首页
                case DailyMessage.TYPE_INFO:
                    UIUtils.showHome(this);
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    private boolean showNewbieGuide() {
        boolean isNewbie = false;
        PreferenceController pc = getApp().getPreferenceController();
        boolean needShowNewbieGuide = pc.needShowNewbieGuide();
        // Reading the flag also saves it as false, so a later call returns false and the guide
        // appears once.
        if (needShowNewbieGuide) {
            pc.saveShowNewbieGuide(false);
            isNewbie = true;
        }
        return isNewbie;
    }


    private void checkFirstLaunch() {
        PreferenceController pc = getApp().getPreferenceController();
        boolean firstLaunch = pc.isFirstLaunch();
        // The flag is saved false straight away, so this branch marks the version as changed and
        // restores read marks only on the first launch.
        if (firstLaunch) {
            StateMachine.getInstance().setVersionChanged(true);
            pc.setFirstLaunch(false);
            ReadMarkService.restore(this, true);
        }
    }

    private void checkVersionUpgrade() {
        PreferenceController pc = getApp().getPreferenceController();
        final int currentVersionCode = MainApp.getVersionCode();
        final int lastVersionCode = pc.getLastVersionCode();
        // Any stored code below the current one counts as an upgrade, e.g. stored 5 with current
        // 6; an equal or higher stored code does nothing.
        boolean isUpgrade = lastVersionCode < currentVersionCode;
        if (isUpgrade) {
            // 版本升级，清理推送SDK的数据库
            fixUmengPushSdkBug();

            pc.saveLastVersionCode();
            StateMachine.getInstance().setVersionChanged(true);
        }
    }

    private void fixUmengPushSdkBug() {
        // The database deletion is handed to the app's task controller rather than run inline;
        // Context.deleteDatabase just returns false for a name that does not exist.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Context context = getApplicationContext();
                context.deleteDatabase("MsgLogStore.db");
                context.deleteDatabase("message_db");
            }
        };
        getApp().getTaskController().add(task, getApp());
    }


    @BusReceiver
    public void onEventMainThread(DataCacheUpdateEvent event) {
        // Only bit 0 of the flags counts; it sets the init-complete flag that onMessageCheck waits
        // for and clears the expired flag, and other bits are ignored.
        int flags = event.getFlags();
        // 当前数据已更新
        if ((flags & 1) != 0) {
            StateMachine.getInstance().setInitComplete(true);
            StateMachine.getInstance().setCurrentDataExpired(false);
        }
    }

}
