/*
 * Decides whether to show a promotion and, if so, posts a PromotionEvent. doCheck uses the
 * promotion held in DataHolder or fetches one, then checks its fields, target market, app version
 * and time window. Invalid data or a failed market or version check clears the held promotion. A
 * promotion is displayed only when its id differs from the last shown id saved in preferences, and
 * its image is loaded first.
 */
package com.talderex.daily.service;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.talderex.daily.MainApp;
import com.talderex.daily.api.model.Promotion;
import com.talderex.daily.common.event.PromotionEvent;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.util.DateUtils;
import com.mcxiaoke.next.Charsets;
import com.mcxiaoke.next.utils.IOUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import jodd.datetime.JDateTime;

public class PromotionService extends BaseIntentService {
    private static final boolean DEBUG = false;
    private static final String TAG = PromotionService.class.getSimpleName();

    public static void check(Context context) {
        // Starts the service with no extras; onHandleIntentSafe only needs a non-null Intent.
        Intent intent = new Intent(context, PromotionService.class);
        context.startService(intent);
    }

    public PromotionService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntentSafe(final Intent intent) {
        if (intent != null) {
            if (DEBUG) LogUtils.d(TAG, "onHandleIntent()");
            doCheck();
        }
    }

    // 根据服务器数据判断是否需要弹出推广窗口
    private void doCheck() {
        final PreferenceController pc = getApp().getPreferenceController();
        DataHolder dh = DataHolder.getInstance();
        DataController dc = getApp().getDataController();
        Promotion promotion = dh.getPromotion();
        // A held promotion is reused, so a fetch happens only when none is held or a previous
        // check cleared it. If the fetch throws, promotion stays null and the update time is not
        // saved.
        if (promotion == null) {
            try {
                promotion = dc.getPromotion();
                dh.setPromotion(promotion);
                pc.saveLastPromotionUpdateTime();
            } catch (Exception e) {
            }
        }

        LogUtils.d(TAG, "doCheck() promotion=" + promotion);

        // 检查promotion数据
        if (promotion == null || promotion.id == 0 || StringUtils.isEmpty(promotion.image)
                || promotion.start == null || promotion.end == null || promotion.url == null) {
            // Invalid Promotion Data, Clear DataHolder
            if (DEBUG) LogUtils.d(TAG, "doCheck() promotion data invalid.");
            // Requires a non-zero id, a non-empty image, and non-null start, end and url; if any
            // is missing, the held promotion is dropped.
            dh.setPromotion(null);
            return;
        }

        // 检查市场和版本
        final boolean validChannel = checkMarket(promotion);
        final boolean validVersion = checkVersion(promotion);
        if (!validChannel || !validVersion) {
            // Invalid Promotion Data, Clear DataHolder
            if (DEBUG) {
                LogUtils.d(TAG, "doCheck() promotion channel or version invalid.");
            }
            dh.setPromotion(null);
            return;
        }

        // 检查有效期
        final Date startDate = DateUtils.parseDate(promotion.start);
        // Unlike the checks above, an unparsable date or a time outside the window returns without
        // clearing DataHolder, so the next check reuses the same promotion without a fetch.
        final Date endDate = DateUtils.parseDate(promotion.end);
        if (startDate == null || endDate == null) {
            if (DEBUG) LogUtils.d(TAG, "doCheck() promotion start or end date invalid.");
            return;
        }
        try {
            JDateTime start = new JDateTime(startDate);
            JDateTime end = new JDateTime(endDate);
            JDateTime now = new JDateTime();
            // A now equal to start or end passes. Only a start strictly after now, or an end
            // strictly before now, rejects the promotion.
            if (start.isAfter(now)) {
                if (DEBUG) LogUtils.w(TAG, "doCheck() now is before start time, ignored.");
                return;
            }
            if (end.isBefore(now)) {
                if (DEBUG) LogUtils.w(TAG, "doCheck() now is after end time, ignored.");
                return;
            }
            if (DEBUG) LogUtils.d(TAG, "doCheck() time range check passed.");
        } catch (Exception e) {
            if (DEBUG) LogUtils.e(TAG, "doCheck() date check exception:" + e);
            return;
        }

        // 检查是否需要展示
        // 判断上次显示的推广id是否与当前一样，不一样才再展示一次
        int lastId = pc.getLastPromotionId();
        // lastId is only read here; nothing in this method saves the shown id.
        if (lastId != promotion.id) {
            if (DEBUG) LogUtils.d(TAG, "doCheck() promotion valid for display.");
            // 先下载图片到缓存
            ImageLoader.getInstance().loadImageSync(promotion.image);
            postEvent(new PromotionEvent(promotion));
        } else {
            if (DEBUG) LogUtils.d(TAG, "doCheck() promotion recently displayed.");
        }
    }

    /**
     * Reads promotion.json from the root of external storage and parses it with the
     * DataController's Gson. Returns null when the file is missing or cannot be read.
     */
    private Promotion mockPromotion() {
        DataController dc = getApp().getDataController();
        File file = new File(Environment.getExternalStorageDirectory(), "promotion.json");
        if (file.exists()) {
            String data = null;
            try {
                data = IOUtils.readString(file, Charsets.UTF_8);
                return dc.getGson().fromJson(data, Promotion.class);
            } catch (IOException e) {
                if (DEBUG) {
                    LogUtils.e(TAG, "mockPromotion() error, " + e, e);
                }
            }
        }
        return null;
    }

    private boolean checkMarket(final Promotion promotion) {
        if (promotion == null) {
            return false;
        }
        String appMarket = MainApp.getDoubanChannel().toLowerCase();
        String proMarket = promotion.market;
        // Passes for an empty market, for "all" or "android" in any case, or when the market text
        // contains the lower-cased app channel. Channel "Abc" becomes "abc", so "abc,def" passes
        // but "ABC" does not.
        if (StringUtils.isEmpty(proMarket) || "all".equalsIgnoreCase(proMarket) ||
                "android".equalsIgnoreCase(proMarket) || proMarket.contains(appMarket)) {
            if (DEBUG) {
                LogUtils.d(TAG, "checkMarket() appMarket=" + appMarket
                        + " proMarket=" + proMarket + " market check passed.");
            }
            return true;
        } else {
            if (DEBUG) {
                LogUtils.w(TAG, "checkMarket() appMarket=" + appMarket
                        + " proMarket=" + proMarket + " market check failed.");
            }
            return false;
        }

    }

    private boolean checkVersion(final Promotion promotion) {
        if (promotion == null) {
            return false;
        }
        String appVersion = MainApp.getVersionName();
        String proVersion = promotion.version;
        // A substring test on the version name. A version field of "2.0,2.1" passes for app
        // version "2.1", and an empty field accepts every version.
        if (StringUtils.isEmpty(proVersion) || proVersion.contains(appVersion)) {
            if (DEBUG) {
                LogUtils.d(TAG, "checkVersion() appVersion=" + appVersion
                        + " proVersion=" + proVersion + " version check passed.");
            }
            return true;
        } else {
            if (DEBUG) {
                LogUtils.w(TAG, "checkVersion() appVersion=" + appVersion
                        + " proVersion=" + proVersion + " version check failed.");
            }
            return false;
        }
    }

}
