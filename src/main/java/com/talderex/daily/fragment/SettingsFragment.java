/*
 * Builds the settings screen from the settings XML resource and wires each preference to an
 * action: push registration, offline scheduling and one-click runs, font size, weibo account
 * binding, version checks, feedback, licenses and the about page. onCreate inflates the
 * preferences and registers with the default Bus, and onActivityCreated then attaches the
 * listeners, so the set* helpers run against an already inflated screen. Results of background
 * work (push sync, manual version check, account changes, developer mode) come back as Bus events
 * to the @BusReceiver methods. Each dialog is held in a field so it can be replaced or dismissed,
 * and onDestroy unregisters, closes all three dialogs and cancels this fragment's tasks.
 */
package com.talderex.daily.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.push.UmengPush;
import com.talderex.daily.api.model.VersionInfo;
import com.talderex.daily.app.SettingsActivity;
import com.talderex.daily.common.event.DeveloperModeEvent;
import com.talderex.daily.common.event.PushCheckEvent;
import com.talderex.daily.common.event.VersionCheckEvent;
import com.talderex.daily.common.event.WeiboAccountEvent;
import com.talderex.daily.controller.OfflineHelper;
import com.talderex.daily.preference.ShareAccountPreference;
import com.talderex.daily.service.CoreService;
import com.talderex.daily.service.DataCacheService;
import com.talderex.daily.service.ImageCacheService;
import com.talderex.daily.service.PushCheckService;
import com.talderex.daily.util.DateUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.talderex.daily.weibo.AccessTokenKeeper;
import com.talderex.daily.weibo.IAuthorable;
import com.talderex.daily.weibo.WeiboAuthManager;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.mcxiaoke.next.ui.dialog.AlertDialogFragment;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.NetworkUtils;
import com.mcxiaoke.next.utils.StringUtils;

public class SettingsFragment extends PreferenceFragment {
    private static final boolean DEBUG = false;
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Non-null only while the unbind confirmation exists; showUnbindWeiboAccountDialog relies on
     * that to avoid opening a second copy, and both the dismiss listener and
     * dismissUnbindWeiboAccountDialog reset it to null.
     */
    private AlertDialogFragment mUnbindWeiboAccountDialog;
    /**
     * Kept in a field because once the category is removed from the screen, findPreference can no
     * longer reach it, so later checkDeveloperMode calls need this reference to add it back.
     */
    private Preference mDeveloperCategory;
    /**
     * Latest version-result dialog; replaced on each new manual check result and cleared on
     * dismiss or destroy.
     */
    private AlertDialogFragment mVersionCheckResultDialog;
    /**
     * Mobile-data confirmation for one-click offline; at most one is kept because
     * showOneClickOfflineDialog dismisses any earlier one first.
     */
    private AlertDialogFragment mOneClickOfflineDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before checkDeveloperMode, which looks up the developer category in the
        // inflated hierarchy and would get null otherwise.
        addPreferencesFromResource(R.xml.settings);
        // Registered here and unregistered in onDestroy, so events may arrive before
        // onActivityCreated has attached the listeners.
        Bus.getDefault().register(this);
        checkDeveloperMode();
    }

    private MainApp getApp() {
        return MainApp.get();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns off the overscroll glow on the list; getView is non-null here because this runs
        // right after the view is created.
        getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadResources();

        // Each set* helper assumes its key exists in the settings XML; findPreference returns null
        // for a missing key and the next call on it would throw.
        setAccountPreference();

        setWeiboBinderPreference();

        setContentFontSizePreference();

        setPushEnablePreference();

        setOfflinePreference();

        setCheckVersionPreference();

        final Preference feedback = findPreference(getString(R.string.sp_send_feedback_key));
        // Returning true from each click listener marks the click as handled, so the preference
        // does not fall back to its default behaviour.
        feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The statistics event is recorded before the feedback screen opens, so it counts
                // taps, not completed feedback.
                StatUtils.onEvent(getApp(), StatUtils.EVENT_FEEDBACK);
                UIUtils.showFeedBack(getActivity());
                return true;
            }
        });

        final Preference licenses = findPreference(getString(R.string.sp_licenses_key));
        licenses.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UIUtils.showLicense(getActivity());
                return true;
            }
        });

        final Preference about = findPreference(getString(R.string.sp_about_app_key));
        about.setSummary("1.7.7");
        about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UIUtils.showAbout(getActivity());
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @BusReceiver
    public void onEventMainThread(DeveloperModeEvent event) {
        // The event's own flag is not used; visibility is always recomputed from
        // MainApp.isTestMode in checkDeveloperMode.
        event.isEnabled();
        checkDeveloperMode();
    }

    private void checkDeveloperMode() {
        // Test mode alone decides whether the developer category is on screen.
        final boolean showDebug = getApp().isTestMode();
        Preference preference = mDeveloperCategory;
        // On the first call the category is still attached, so it is found by key and cached;
        // every later call reuses the cached reference.
        if (mDeveloperCategory == null) {
            String developerKey = getString(R.string.sp_category_develop_key);
            preference = findPreference(developerKey);
            mDeveloperCategory = preference;
        }
        if (showDebug) {
            getPreferenceScreen().addPreference(preference);
            // Listeners are attached each time the category is shown, so repeated test-mode events
            // simply replace them with identical ones.
            updateDeveloperOptions();
        } else {
            // In normal mode this runs during onCreate, so regular users never see the developer
            // options.
            getPreferenceScreen().removePreference(preference);
        }
    }

    private void updateDeveloperOptions() {
        String debugKey = getString(R.string.sp_key_open_debug_ui);
        final Preference debug = findPreference(debugKey);
        debug.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UIUtils.showDebug(getActivity());
                return true;
            }
        });

        String umengPushKey = getString(R.string.sp_use_umeng_push_key);
        final Preference umeng = findPreference(umengPushKey);
        umeng.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value arrives as a Boolean from the two-state preference; returning true
                // lets the framework persist it.
                boolean umengEnabled = (Boolean) newValue;
                UmengPush.toggle(getActivity(), umengEnabled);
                return true;
            }
        });

        String timeOffsetKey = getString(R.string.sp_enable_time_offset_key);
        findPreference(timeOffsetKey);

        String apiHostKey = getString(R.string.sp_api_custom_host_key);
        final EditTextPreference customHost = (EditTextPreference) findPreference(apiHostKey);
        final String defaultSummary = getString(R.string.sp_api_custom_host_summary);
        String customHostValue = customHost.getText();
        customHost.setText(customHostValue);
        // An empty stored host shows the default summary text instead of a blank line.
        if (StringUtils.isEmpty(customHostValue)) {
            customHostValue = defaultSummary;
        }
        customHost.setSummary(customHostValue);

        customHost.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final String newApiHost = (String) newValue;
                // Same rule as at setup: an empty entry restores the default summary, anything
                // else is shown as typed.
                customHost.setSummary(StringUtils.isEmpty(newApiHost) ? defaultSummary : newApiHost);
                // The data controller gets the new host immediately, before the framework persists
                // the preference value; an empty string is passed through unchanged.
                getApp().getDataController().setCustomHost(newApiHost);
                return true;
            }
        });

        final Preference newbieGuide = findPreference(getString(R.string.sp_open_newbie_guide_key));
        newbieGuide.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UIUtils.showGuide(getActivity(), false);
                return true;
            }
        });
    }

    private void setCheckVersionPreference() {
        // For one specific distribution channel the update check is removed from the screen
        // entirely rather than disabled.
        final boolean disableCheckUpdate = "Unicom_Market".equals(MainApp.getDoubanChannel());
        final Preference checkUpdate = findPreference(getString(R.string.sp_version_check_key));
        if (disableCheckUpdate) {
            getPreferenceScreen().removePreference(checkUpdate);
        } else {
            checkUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Without a connection only a toast is shown and no statistics event or check
                    // is started.
                    final boolean isNotConnected = NetworkUtils.isNotConnected(getApp());
                    if (isNotConnected) {
                        AndroidUtils.showToast(getApp(), R.string.error_no_network);
                    } else {
                        StatUtils.onEvent(getApp(), StatUtils.EVENT_SETTING_VERSION_CHECK);
                        checkUpdate();
                    }
                    return true;
                }
            });
        }
    }

    private void updateOfflineLastUpdate() {
        final long lastUpdate = getApp().getOfflineController().getLastUpdate();
        // Values of 1000 or less, such as 0 when no offline run has completed, leave the summary
        // from the XML untouched; for example 0 skips the update while a real epoch-millisecond
        // timestamp is formatted into the summary.
        if (lastUpdate > 1000) {
            final String lastOfflineUpdateText = DateUtils.formatDate(lastUpdate);
            final Preference oneClickOffline = findPreference(getString(R.string.sp_offline_one_click_key));
            oneClickOffline.setSummary(getString(
                    R.string.sp_offline_one_click_summary_format, lastOfflineUpdateText));
        }
    }

    private void setOfflinePreference() {
        final Preference offline = findPreference(getString(R.string.sp_offline_auto_key));
        offline.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (Boolean) newValue;
                // The alarm is set or cleared from newValue because the preference has not yet
                // been saved when this listener runs.
                OfflineHelper.checkAlarmSet(getApp(), value);
                return true;
            }
        });
        final Preference oneClick = findPreference(getString(R.string.sp_offline_one_click_key));
        oneClick.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                checkStartOffline();
                return true;
            }
        });
        // Called at setup so the one-click item already shows the last completed run when the
        // screen opens.
        updateOfflineLastUpdate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops late events from touching the dialogs or preferences being
        // torn down below.
        Bus.getDefault().unregister(this);
        dismissUnbindWeiboAccountDialog();
        dismissVersionResultDialog();
        dismissOneClickOfflineDialog();
        // Cancels tasks the task controller has tied to this fragment, so their callbacks do not
        // reach a destroyed fragment.
        getApp().getTaskController().cancelAll(this);
        super.onDestroy();
    }

    private void loadResources() {
        getResources();
    }

    private void setWeiboBinderPreference() {
        final ShareAccountPreference account = (ShareAccountPreference) findPreference(
                getString(R.string.sp_weibo_account_key));
        // Binding starts the weibo authorization with the host activity as the target, so the
        // hosting activity must implement IAuthorable or the cast fails.
        account.addAccountBindCallback(ShareAccountPreference.KEY_WEIBO_ACCOUNT,
                new ShareAccountPreference.AccountBindCallback() {

            @Override
            public void doBind() {
                WeiboAuthManager.getInstance().doAuth((IAuthorable) getActivity());
            }

            @Override
            public void doUnbind() {
                // Unbinding is not immediate; it goes through a confirmation dialog.
                showUnbindWeiboAccountDialog();
            }
        });
    }

    private void refreshWeiboBindState() {
        final ShareAccountPreference account = (ShareAccountPreference) findPreference(
                getString(R.string.sp_weibo_account_key));
        // Called from the WeiboAccountEvent receiver so the preference reflects a bind or unbind
        // done elsewhere.
        account.refreshWeiboBindState();
    }

    private void setAccountPreference() {
        final Preference account = findPreference(getString(R.string.sp_account_category));
        // Logged-in users see their active name as the summary and can open account settings;
        // otherwise the account entry is removed from the screen.
        if (getApp().isLogin()) {
            account.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Only a SettingsActivity host can show account settings; under any other host
                    // the click is still consumed but does nothing.
                    if (getActivity() instanceof SettingsActivity) {
                        ((SettingsActivity) getActivity()).showAccountSettings();
                    }
                    return true;
                }
            });
            String name = getApp().getActiveName();
            account.setSummary(name);
        } else {
            getPreferenceScreen().removePreference(account);
        }
    }

    private void showUnbindWeiboAccountDialog() {
        // A second tap while the dialog is up does nothing, because the field is still set.
        if (mUnbindWeiboAccountDialog == null) {
            final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(
                    getActivity());
            builder.setTitle(R.string.share_account_unbind_dialog_title).setMessage(
                    R.string.share_account_unbind_dialog_message);
            builder.setNegativeButton(R.string.account_logout_btn_negative,
                    null);
            builder.setPositiveButton(
                    R.string.share_account_unbind_positive_button_text,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Order matters: the dialog is closed, the stored token cleared and
                            // then the unbind event posted, so receivers such as the
                            // WeiboAccountEvent handler below see the account already gone.
                            dismissUnbindWeiboAccountDialog();
                            AccessTokenKeeper.clear();
                            AndroidUtils.showToast(getActivity(),
                                    R.string.share_account_unbind_complete);
                            WeiboAccountEvent event = new WeiboAccountEvent();
                            event.mEventType = WeiboAccountEvent.EVENT_TYPE.ACCOUNT_UNBIND;
                            Bus.getDefault().post(event);
                        }

                    });
            // Clearing the field on any dismissal, including the negative button or back, lets the
            // next unbind request build a fresh dialog.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mUnbindWeiboAccountDialog = null;
                }
            });
            mUnbindWeiboAccountDialog = builder.create();
            mUnbindWeiboAccountDialog.show(getFragmentManager(), "unbind");
        }

    }

    private void dismissUnbindWeiboAccountDialog() {
        if (mUnbindWeiboAccountDialog != null) {
            // State-loss-tolerant dismissal allows this to run from onDestroy after state has been
            // saved.
            mUnbindWeiboAccountDialog.dismissAllowingStateLoss();
            mUnbindWeiboAccountDialog = null;
        }
    }

    private void setContentFontSizePreference() {
        final ListPreference preference = (ListPreference) findPreference(getString(R.string.sp_content_font_size_key));
        String fontSize = preference.getValue();
        // The initial summary shows the entry label, while the change listener below formats the
        // raw value from newValue into the summary, so the wording can differ before and after a
        // change.
        preference.setSummary(preference.getEntry());
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String size = (String) newValue;
                preference.setSummary(getString(R.string.sp_content_font_size_summary_format,
                        size));
                // The chosen size value is also sent as the statistics label.
                StatUtils.onEvent(getApp(), StatUtils.EVENT_SETTING_FONT_SIZE, size);
                return true;
            }
        });
    }

    private void setPushEnablePreference() {
        final Preference pushEnable = findPreference(getString(R.string.sp_push_enabled_key));
        pushEnable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean checked = (Boolean) newValue;
                // The push service is told the new state; its outcome comes back later as a
                // PushCheckEvent, handled below with a toast.
                PushCheckService.sync(getApp(), checked);
                if (!checked) {
                    // Only switching push off is recorded as a statistics event.
                    StatUtils.onEvent(getApp(), StatUtils.EVENT_SETTING_PUSH_OFF);
                }
                return true;
            }
        });
    }

    @BusReceiver
    public void onEventMainThread(PushCheckEvent event) {
        // The event can arrive when the fragment is no longer attached; the toast uses the
        // application context so it needs no activity.
        if (isAdded()) {
            AndroidUtils.showToast(getApp(), event.isRegistered() ?
                    R.string.msg_setting_push_enabled :
                    R.string.msg_setting_push_disabled);
        }
    }

    private void clearCache() {
        // Clears the data cache and then the image cache, both through the application context.
        DataCacheService.clearAll(getApp());
        ImageCacheService.clearAll(getApp());
    }

    private void checkUpdate() {
        final Preference update = findPreference(getString(R.string.sp_version_check_key));
        // The progress text stays until the manual VersionCheckEvent replaces it with an update or
        // latest-version message.
        update.setSummary(R.string.version_check_process_message);
        CoreService.manualVersionCheck(getApp());
    }

    private void showVersionCheckResultDialog(final VersionInfo info) {
        // Any earlier result dialog is closed so only one is ever shown.
        dismissVersionResultDialog();
        LogUtils.v(TAG, "showVersionCheckResultDialog()");
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.version_check_dialog_title);
        builder.setMessage(R.string.version_check_dialog_message);
        builder.setPositiveButton(R.string.version_check_dialog_btn_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the download for the exact VersionInfo captured when the dialog
                        // was built.
                        CoreService.versionDownload(getApp(), info);
                    }
                });
        builder.setNegativeButton(R.string.version_check_dialog_btn_negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        mVersionCheckResultDialog = builder.create();
        mVersionCheckResultDialog.show(getFragmentManager(), "versionCheck");
    }

    private void dismissVersionResultDialog() {
        if (mVersionCheckResultDialog != null) {
            LogUtils.v(TAG, "dismissVersionResultDialog()");
            mVersionCheckResultDialog.dismissAllowingStateLoss();
            mVersionCheckResultDialog = null;
        }
    }

    private void startOffline() {
        getApp().getOfflineController().startByUser();
    }

    private void checkStartOffline() {
        // 是否后台离线更新线程正在运行
        final boolean isRunning = getApp().getOfflineController().isRunning();
        if (isRunning) {
            AndroidUtils.showToast(getApp(), R.string.offline_click_is_running_text);
        } else {
            // 是否有网络连接
            final NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(getApp());
            if (NetworkUtils.NetworkType.NONE.equals(type)) {
                AndroidUtils.showToast(getApp(), R.string.offline_click_no_network_text);
            } else {
                // 如果是手机网络连接，提示用户流量费用
                final boolean isMobile = NetworkUtils.NetworkType.MOBILE.equals(type);
                if (isMobile) {
                    // On mobile data the download waits for the user to confirm in the dialog,
                    // whose positive button calls startOffline.
                    showOneClickOfflineDialog();
                } else {
                    startOffline();
                }
            }
        }

    }

    private void showOneClickOfflineDialog() {
        // Replaces any earlier confirmation so repeated taps do not stack dialogs.
        dismissOneClickOfflineDialog();
        LogUtils.v(TAG, "showOneClickOfflineDialog()");
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.offline_click_dialog_title);
        builder.setMessage(R.string.offline_click_dialog_message);
        builder.setPositiveButton(R.string.offline_click_dialog_btn_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startOffline();
                    }
                });
        builder.setNegativeButton(R.string.offline_click_dialog_btn_negative, null);
        mOneClickOfflineDialog = builder.create();
        mOneClickOfflineDialog.show(getFragmentManager(), "oneClickOffline");
    }

    private void dismissOneClickOfflineDialog() {
        if (mOneClickOfflineDialog != null) {
            LogUtils.v(TAG, "dismissVersionResultDialog()");
            mOneClickOfflineDialog.dismissAllowingStateLoss();
            mOneClickOfflineDialog = null;
        }
    }

    @BusReceiver
    public void onEventMainThread(VersionCheckEvent event) {
        // Automatic background checks are ignored here; only results of checks started from this
        // screen change the summary or show a dialog.
        if (!event.isManual()) {
            return;
        }
        VersionInfo info = event.getInfo();
        // An update needs a non-null info with a higher code than the installed one: installed 17
        // and info 18 opens the dialog, while 17 and 17, or a null info, report the latest
        // version.
        boolean hasUpdate = info != null && info.versionCode > MainApp.getVersionCode();
        final Preference check = findPreference(getString(R.string.sp_version_check_key));
        if (hasUpdate) {
            check.setSummary(getString(R.string.sp_version_check_summary));
            showVersionCheckResultDialog(info);
        } else {
            check.setSummary(getString(R.string.version_check_already_latest_version));
            // Uses getActivity for the toast, unlike the push handler above, which uses the
            // application context.
            AndroidUtils.showToast(getActivity(), R.string.version_check_already_latest_version);
        }
    }

    @BusReceiver
    public void onEventMainThread(WeiboAccountEvent event) {
        // Invalid events are ignored, so the bind state is refreshed only for valid account
        // changes.
        if (event.isValid()) {
            refreshWeiboBindState();
        }
    }
}
