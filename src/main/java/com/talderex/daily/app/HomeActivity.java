/*
 * Hosts the main screen: a navigation drawer whose menu picks which content fragment fills the
 * container, plus the action bar, the options menu and app-wide dialogs. onCreate binds views and
 * sets up the fragment helper, action bar and drawer toggle. It then restores or picks the first
 * page, installs the drawer fragment and posts the heavier startup work to run afterwards. Every
 * page change funnels through switchFragment, which swaps the fragment, sets mTitle and the bar
 * title, and logs a stat event. The menu id, drawer position and current fragment class survive
 * recreation through the saved-state bundle. Bus events refresh the menu, show toasts or dialogs,
 * or recreate the activity, and the StateMachine singleton records whether home exists and is
 * visible.
 */
package com.talderex.daily.app;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.account.AccountInfo;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.api.model.VersionInfo;
import com.talderex.daily.common.event.AppCommonEvent;
import com.talderex.daily.common.event.AuthorStateEvent;
import com.talderex.daily.common.event.DataCacheClearEvent;
import com.talderex.daily.common.event.DataCachePurgeEvent;
import com.talderex.daily.common.event.DataCacheUpdateEvent;
import com.talderex.daily.common.event.DeveloperModeEvent;
import com.talderex.daily.common.event.ImageCacheClearEvent;
import com.talderex.daily.common.event.ImageCachePurgeEvent;
import com.talderex.daily.common.event.ImageCacheUpdateEvent;
import com.talderex.daily.common.event.NotificationsNewEvent;
import com.talderex.daily.common.event.OfflineResultEvent;
import com.talderex.daily.common.event.OnlineDialogEvent;
import com.talderex.daily.common.event.PromotionEvent;
import com.talderex.daily.common.event.PushDeleteEvent;
import com.talderex.daily.common.event.SubscribeDataClearedEvent;
import com.talderex.daily.common.event.SubscribeDataMergedEvent;
import com.talderex.daily.common.event.VersionCheckEvent;
import com.talderex.daily.controller.FragmentHelper;
import com.talderex.daily.controller.OfflineController;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.fragment.AccountListFragment;
import com.talderex.daily.fragment.ColumnsFragment;
import com.talderex.daily.fragment.CurrentStreamFragment;
import com.talderex.daily.fragment.DrawerFragment;
import com.talderex.daily.fragment.LikeStreamFragment;
import com.talderex.daily.fragment.PastStreamFragment;
import com.talderex.daily.fragment.SelectedAuthorsFragment;
import com.talderex.daily.fragment.SettingsFragment;
import com.talderex.daily.model.ListViewCallbacks;
import com.talderex.daily.model.MenuCallbacks;
import com.talderex.daily.model.MenuItemInfo;
import com.talderex.daily.push.DoubanPush;
import com.talderex.daily.service.AlarmCheckService;
import com.talderex.daily.service.CoreService;
import com.talderex.daily.service.DataCacheService;
import com.talderex.daily.service.ImageCacheService;
import com.talderex.daily.service.OnlineConfigService;
import com.talderex.daily.service.PromotionService;
import com.talderex.daily.service.PushCheckService;
import com.talderex.daily.service.ReadMarkService;
import com.talderex.daily.service.RemoteCSSService;
import com.talderex.daily.service.SearchHistoryService;
import com.talderex.daily.service.UserUpdateService;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.talderex.daily.view.ActionBarDrawerToggle;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.mcxiaoke.next.ui.dialog.v4.AlertDialogFragment;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.StringUtils;
import com.mcxiaoke.next.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives drawer menu selections through MenuCallbacks and drawer list header and footer clicks
 * through ListViewCallbacks.
 */
public class HomeActivity extends BaseThemedActivity implements MenuCallbacks,
        ListViewCallbacks {
    public static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Bundle keys for the three values written in onSaveInstanceState and read back in
     * onHandleIntent.
     */
    private static final String STATE_CUR_MENU_ID = "cur_menu_id";
    private static final String STATE_CUR_POSITION = "cur_position";
    private static final String STATE_CUR_CLASS_NAME = "cur_class_name";

    /**
     * Filled by ButterKnife.bind in onCreate; nothing may use these views before that call.
     */
    @Bind(R.id.root)
    DrawerLayout mDrawerLayout;

    @Bind(R.id.drawer)
    ViewGroup mDrawer;

    @Bind(R.id.container)
    ViewGroup mContainer;

    private FragmentHelper mFragmentController;
    private DrawerFragment mDrawerFragment;

    private Map<Integer, Class<?>> mClassMap;
    /**
     * Page title string resource per fragment class, read by updateActionBarTitle on each switch.
     */
    private Map<Class<?>, Integer> mTitleMap;
    /**
     * Stat event name per fragment class; settings and account list have titles but no entry here,
     * so switching to them logs no event.
     */
    private Map<Class<?>, String> mStatEventMap;

    /**
     * Title of the current page, put back on the bar when the drawer closes, because an open
     * drawer shows the app name instead.
     */
    private CharSequence mTitle;
    /**
     * Drawer position of the last highlighted item; onMenuItemSelected compares taps against it,
     * and the drawer fragment is created with it.
     */
    private int mPosition;
    private int mMenuId;
    /**
     * Fully qualified class name of the shown fragment, taken from saved state; showLast reopens
     * that class after recreation.
     */
    private String mClassName;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Fragment returned by the last switchFragment call; onCreateOptionsMenu checks its type and
     * onSaveInstanceState stores its class name.
     */
    private Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The maps must exist before onHandleIntent shows the first page, because switchFragment
        // looks up titles and stat events in them.
        initResources();
        setContentView(R.layout.act_home);
        hideProgressIndicator();
        // Binds the three @Bind fields; setDrawerLayout dereferences mDrawerLayout, so binding has
        // to come before it.
        ButterKnife.bind(this);
        setControllers();
        setActionBar();
        setDrawerLayout();
        // Runs after the controller and action bar are set, since the first switchFragment uses
        // mFragmentController and sets the bar title. It also restores mPosition, which the next
        // line creates the drawer fragment with.
        onHandleIntent(savedInstanceState);
        // Passing null takes the branch that always builds a fresh DrawerFragment at mPosition and
        // replaces whatever occupies R.id.drawer.
        setDrawerFragment(null);

        // Tells the shared StateMachine a home screen exists; afterDestroy sets this back to
        // false.
        StateMachine.getInstance().setHomeExists(true);
        afterOnCreate();
    }

    private void initResources() {
        mClassMap = new HashMap<>(10);
        mClassMap.put(0, CurrentStreamFragment.class);
        mClassMap.put(1, PastStreamFragment.class);
        mClassMap.put(2, SelectedAuthorsFragment.class);
        mClassMap.put(3, ColumnsFragment.class);
        mClassMap.put(4, LikeStreamFragment.class);

        mTitleMap = new HashMap<>(10);
        mTitleMap.put(CurrentStreamFragment.class, R.string.page_title_current_stream);
        mTitleMap.put(PastStreamFragment.class, R.string.page_title_past_stream);
        mTitleMap.put(SelectedAuthorsFragment.class, R.string.page_title_hot_authors);
        mTitleMap.put(ColumnsFragment.class, R.string.page_title_columns);
        mTitleMap.put(LikeStreamFragment.class, R.string.page_title_likes_stream);
        mTitleMap.put(AccountListFragment.class, R.string.page_title_account_list);
        mTitleMap.put(SettingsFragment.class, R.string.page_title_settings);

        mStatEventMap = new HashMap<>(10);
        mStatEventMap.put(CurrentStreamFragment.class, "page_current");
        mStatEventMap.put(PastStreamFragment.class, "page_past");
        mStatEventMap.put(SelectedAuthorsFragment.class, "page_authors");
        mStatEventMap.put(LikeStreamFragment.class, "page_like");
        mStatEventMap.put(ColumnsFragment.class, "page_columns");
    }

    private void setControllers() {
        mFragmentController = new FragmentHelper(this);
    }

    private void setActionBar() {
        final ActionBar bar = getSupportActionBar();
        // Enables the home affordance, whose clicks the drawer toggle consumes in
        // onOptionsItemSelected to open and close the drawer.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        setActionBarTitle(R.string.app_name);
    }

    /**
     * Retrieves the navigation drawer resource id
     * 
     * @return the navigation drawer icon resource id for the current platform
     */
    private int getNavigationDrawerResId() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getThemeValues().abNavigationDrawer2ResId :
                getThemeValues().abNavigationDrawerResId;
    }

    private void setDrawerLayout() {
        mDrawerLayout.setScrimColor(getResources().getColor(R.color.black_translucent));
        // Both image arguments get the same platform-dependent icon from getNavigationDrawerResId.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getNavigationDrawerResId(),
                getNavigationDrawerResId(), R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Once the drawer closes, the page title kept in mTitle returns to the bar and the
                // options menu is rebuilt.
                setActionBarTitle(mTitle);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // While the drawer is open the bar shows the app name; invalidateOptionsMenu makes
                // onCreateOptionsMenu run again.
                setActionBarTitle(R.string.app_name);
                invalidateOptionsMenu();
            }
        };

        // The toggle learns of drawer slides, opens and closes only through this listener;
        // onPostCreate and onConfigurationChanged keep its indicator in step.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void setDrawerFragment(Bundle savedState) {
        final String tag = DrawerFragment.class.getName();
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        DrawerFragment df;
        // With a saved state, the manager may already hold the drawer fragment under the
        // class-name tag; it is reused and given the current position, or created if missing.
        if (savedState != null) {
            df = (DrawerFragment) fm.findFragmentByTag(tag);
            if (df == null) {
                df = DrawerFragment.newInstance(mPosition);
            } else {
                // in case mPosition changed
                df.setPosition(mPosition);
            }

            // A detached fragment only needs reattaching and one never added is placed into the
            // drawer container. One already added is left as it is, and the transaction commits
            // with nothing in it.
            if (df.isDetached()) {
                ft.attach(df);
            } else if (!df.isAdded()) {
                ft.replace(R.id.drawer, df, tag);
            }
        } else {
            df = DrawerFragment.newInstance(mPosition);
            ft.replace(R.id.drawer, df, tag);
        }
        // Allowing state loss keeps the commit from throwing if the activity's state has already
        // been saved.
        ft.commitAllowingStateLoss();
        // Kept so footer clicks can reach the drawer fragment.
        mDrawerFragment = df;
    }

    private void onHandleIntent(Bundle state) {
        // Saved values overwrite the zero defaults only when a bundle exists; a missing class-name
        // key leaves mClassName null.
        if (state != null) {
            mMenuId = state.getInt(STATE_CUR_MENU_ID);
            mPosition = state.getInt(STATE_CUR_POSITION);
            mClassName = state.getString(STATE_CUR_CLASS_NAME);
        }
        // On a fresh start, or when the saved class cannot be loaded, the current stream is shown
        // at once without the 250 ms delay.
        if (!showLast()) {
            showCurrent(false);
        }
    }

    @Override
    public void onMenuItemSelected(int position, MenuItemInfo menuItem) {
        // Tapping the item that is already selected only closes the drawer and does not reload the
        // page.
        if (position == mPosition) {
            closeDrawer();
        } else {
            // Every page branch posts a delayed fragment switch, so the container is replaced 250
            // ms after the tap. Settings opens through UIUtils instead of swapping the container.
            switch (menuItem.id) {
                case R.id.menu_item_authors:
                    showAuthors();
                    break;
                case R.id.menu_item_columns:
                    showColumns();
                    break;
                case R.id.menu_item_current:
                    showCurrent(true);
                    break;
                case R.id.menu_item_likes:
                    showLikes();
                    break;
                case R.id.menu_item_past:
                    showPast();
                    break;
                case R.id.menu_item_settings:
                    showSettings();
                    break;
                default:
                    break;
            }

            // Only highlighted items become the selection. Example: mPosition 0 and a tap on
            // position 3 with highlight true posts the switch, sets mPosition to 3 and closes the
            // drawer. A non-highlighted item leaves mPosition unchanged, so tapping it again
            // repeats its action.
            if (menuItem.highlight) {
                mPosition = position;
                mMenuId = menuItem.id;
                closeDrawer();
            }
        }

    }

    /**
     * A null or empty name returns false at once. Otherwise Class.forName resolves the saved name,
     * and any exception is swallowed so the method returns false and the caller falls back to the
     * current stream.
     */
    private boolean showLast() {
        if (StringUtils.isNotEmpty(mClassName)) {
            final String fragmentName = mClassName;
            final Bundle args = new Bundle();
            try {
                final Class<?> clazz = Class.forName(fragmentName);
                switchFragment(clazz, args);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * delay is false during onCreate, where the page must appear at once, and true when chosen
     * from the drawer menu.
     */
    private void showCurrent(boolean delay) {
        final String fragmentName = CurrentStreamFragment.class.getName();
        final Bundle args = new Bundle();
        if (delay) {
            switchFragmentDelay(CurrentStreamFragment.class, args);
        } else {
            switchFragment(CurrentStreamFragment.class, args);
        }
    }

    private void showPast() {
        final String fragmentName = PastStreamFragment.class.getName();
        final Bundle args = new Bundle();
        switchFragmentDelay(PastStreamFragment.class, args);
    }

    private void showAuthors() {
        final String fragmentName = SelectedAuthorsFragment.class.getName();
        final Bundle args = new Bundle();
        switchFragmentDelay(SelectedAuthorsFragment.class, args);
    }

    private void showLikes() {
        final String fragmentName = LikeStreamFragment.class.getName();
        final Bundle args = new Bundle();
        switchFragmentDelay(LikeStreamFragment.class, args);
    }

    private void showColumns() {
        final String fragmentName = ColumnsFragment.class.getName();
        final Bundle args = new Bundle();
        switchFragmentDelay(ColumnsFragment.class, args);
    }

    private void showSettings() {
        UIUtils.showSettings(this);
    }

    @Deprecated
    private void showAccounts() {
        final String fragmentName = AccountListFragment.class.getName();
        final Bundle args = new Bundle();
        switchFragment(AccountListFragment.class, args);
    }

    /**
     * Wraps the switch in a runnable posted to the UI handler 250 ms later; beforeDestroy clears
     * that handler, so a switch still pending at destroy never runs.
     */
    private void switchFragmentDelay(final Class<?> clazz, final Bundle bundle) {
        final Runnable r = new Runnable() {

            @Override
            public void run() {
                switchFragment(clazz, bundle);
            }
        };
        getUiHandler().removeCallbacks(r);
        getUiHandler().postDelayed(r, 250);
    }

    /**
     * The helper swaps the fragment in R.id.container and returns it, and the bar title and stat
     * event then follow from the class.
     */
    private void switchFragment(final Class<?> clazz, final Bundle bundle) {
        mCurrentFragment = mFragmentController.switchFragment(R.id.container, clazz, bundle);
        updateActionBarTitle(clazz);
        onPageEvent(clazz);
    }

    /**
     * A class found in mTitleMap sets its own title resource on the bar; any other class sets the
     * app name. mTitle is then set for use by onDrawerClosed.
     */
    private void updateActionBarTitle(final Class<?> clazz) {
        final Integer titleResId = mTitleMap.get(clazz);
        if (titleResId != null) {
            setActionBarTitle(titleResId);
        } else {
            setActionBarTitle(R.string.app_name);
        }
        mTitle = getString(titleResId);
    }

    /**
     * The empty check skips classes with no entry in mStatEventMap, so only the five stream and
     * list pages are logged.
     */
    private void onPageEvent(final Class<?> clazz) {
        final String eventName = mStatEventMap.get(clazz);
        if (StringUtils.isNotEmpty(eventName)) {
            StatUtils.onEvent(this, eventName);
        }
    }

    @Override
    public void onHeaderClick(View headerView) {
    }

    @Override
    public void onFooterClick(View footerView) {
        // A footer click selects drawer entry 1 through the drawer fragment, null-checked in case
        // it does not exist yet.
        if (mDrawerFragment != null) {
            mDrawerFragment.setSelected(1);
        }
    }

    private void openDrawer() {
        // Null-checked so a call before binding does nothing.
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(mDrawer);
        }
    }

    private void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mDrawer);
        }
    }

    private void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(mDrawer)) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            // syncState matches the toggle's indicator to the drawer's open state once restoration
            // is done; any exception it throws is ignored so startup continues.
            mDrawerToggle.syncState();
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new configuration so the toggle can update for it.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CUR_MENU_ID, mMenuId);
        outState.putInt(STATE_CUR_POSITION, mPosition);
        // With no current fragment the class name is not written, so after recreation showLast
        // returns false and the current stream is shown.
        if (mCurrentFragment != null) {
            outState.putString(STATE_CUR_CLASS_NAME, mCurrentFragment.getClass().getName());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private boolean showBarcodeScanner() {
        // The barcode scanner item is offered only while developer mode is on.
        return getApp().getPreferenceController().isDeveloperMode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the current stream page gets this menu; any other page falls through to the
        // superclass menu.
        if (!(mCurrentFragment instanceof CurrentStreamFragment)) {
            return super.onCreateOptionsMenu(menu);
        }

        getMenuInflater().inflate(R.menu.current_stream, menu);

        final MenuItem badgeItem = menu.findItem(R.id.menu_notification);
        final View badgeView = MenuItemCompat.getActionView(badgeItem);
        final View dotView = ViewUtils.findById(badgeView, R.id.menu_notification_badge);
        // The notification item uses a custom action view, so its click is forwarded to
        // onOptionsItemSelected by hand to reach the menu_notification branch.
        badgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(badgeItem);
            }
        });

        // Added in code rather than in the menu resource, so a DeveloperModeEvent can add or
        // remove it through invalidateOptionsMenu.
        if (showBarcodeScanner()) {
            MenuItem item = menu.add(0, R.id.menu_barcode, 0, R.string.menu_barcode);
            item.setIcon(getThemeValues().abIconScanResId);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }

        if (dotView != null) {
            // The dot reflects the flag stored by the NotificationsNewEvent handler; GONE hides it
            // without leaving space.
            boolean show = StateMachine.getInstance().isShowNotificationBadge();
            dotView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The drawer toggle gets the item first and consumes the home button. Items it declines
        // are matched by id, and unknown ids go to the superclass, whose result is returned.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            if (item.getItemId() == R.id.menu_search) {
                UIUtils.showSearch(this, null);
            } else if (item.getItemId() == R.id.menu_notification) {
                UIUtils.showNotifications(this);
            } else if (item.getItemId() == R.id.menu_barcode) {
                UIUtils.showScanner(this);
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A version dialog deferred while paused is shown here, once the activity has fully
        // resumed.
        checkShowVersionDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Home counts as visible in StateMachine from onStart until onStop clears it.
        StateMachine.getInstance().setHomeVisible(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        StateMachine.getInstance().setHomeVisible(false);
    }

    @Override
    protected void onHomeClick() {
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does the activity go back,
        // using the close animation pair.
        if (mDrawerLayout.isDrawerOpen(mDrawer)) {
            mDrawerLayout.closeDrawer(mDrawer);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs, pending UI posts, tasks and the preference monitor are torn down before the
        // superclass runs; cache cleanup and background updates follow after it.
        beforeDestroy();
        super.onDestroy();
        afterDestroy();
    }

    private void afterOnCreate() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                afterOnCreateImpl();
            }
        };
        // Posting to the container runs afterOnCreateImpl on the UI thread after onCreate has
        // returned.
        mContainer.post(r);
    }

    private void afterOnCreateImpl() {
        // Clears the version-changed flag in StateMachine if it was set.
        checkVersionChanged();
        DoubanPush.start(getApp());
        PushCheckService.sync(getApp());

        AlarmCheckService.check(this);

        ReadMarkService.load(this);
        SearchHistoryService.loadAll(this);

        CoreService.shortcutCheck(this);

        OnlineConfigService.update(this);
        // Passes 10 * 1000L, which is 10000L, to the automatic version check.
        CoreService.autoVersionCheck(this, 10 * 1000L);
        // Started here and stopped in beforeDestroy, so the monitor runs for the activity's
        // lifetime.
        getApp().getPreferenceController().startMonitor();

        PromotionService.check(getApp());

        getApp().getPreferenceController().saveAppLastOpened();
    }

    private void beforeDestroy() {
        dismissAlertDialog();
        dismissVersionDialog();
        dismissMergeDialog();
        // A null token removes every pending callback and message on this handler, including
        // delayed fragment switches.
        getUiHandler().removeCallbacksAndMessages(null);
        // Cancels the tasks the task controller holds for this activity.
        getApp().getTaskController().cancelAll(this);

        getApp().getPreferenceController().stopMonitor();
        StatUtils.onTrackRunningPushService(this);
    }

    private void afterDestroy() {
        StateMachine.getInstance().setHomeExists(false);
        // Clears the in-memory image and data caches, then purges the data and image cache
        // services. Read marks are backed up, and user and CSS updates are started with the
        // application object.
        ImageLoader.getInstance().clearMemoryCache();
        getApp().getCacheController().clear();
        DataCacheService.purge(getApp());
        ImageCacheService.purge(getApp());

        ReadMarkService.backup(getApp());
        UserUpdateService.updateUser(getApp());
        RemoteCSSService.updateLatest(getApp());
    }

    private void refreshDotMark(boolean show) {
        if (mDrawerFragment != null) {
            mDrawerFragment.showDotMark(show);
        }
        if (mDrawerToggle != null) {
            mDrawerToggle.showDotMark(show);
        }
    }

    private void checkVersionChanged() {
        StateMachine sm = StateMachine.getInstance();
        if (sm.isVersionChanged()) {
            sm.setVersionChanged(false);
        }
    }

    // -----------------------------------------------------------------
    // Show alert dialog
    // ----------------------------------------------------------------
    private AlertDialogFragment mAlertDialog;

    private void dismissAlertDialog() {
        // Dismissal allows state loss and ignores any exception; the field is cleared either way,
        // so the next show starts fresh.
        if (mAlertDialog != null) {
            try {
                mAlertDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                // ignore
            }
            mAlertDialog = null;
        }
    }

    private void showAlertDialog(String title, String text, String button1) {
        // An empty title shows nothing; otherwise any previous alert is dismissed first so only
        // one is open. Example: title "Notice" with an empty button1 shows one button labelled
        // with the platform's OK string.
        if (!StringUtils.isEmpty(title)) {
            dismissAlertDialog();

            final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
            builder.setTitle(title);
            builder.setMessage(text);
            // Back and outside touches cannot cancel the dialog, so it closes only through its
            // button.
            builder.setCancelable(false).setCanceledOnTouchOutside(false);
            builder.setNegativeButton(
                    StringUtils.isEmpty(button1) ? getString(android.R.string.ok) : button1, null);
            mAlertDialog = builder.create();
            mAlertDialog.show(getSupportFragmentManager(), "alert_dialog");
        }
    }
    // -----------------------------------------------------------------
    // Version Update
    // ----------------------------------------------------------------

    private AlertDialogFragment mVersionDialog;
    /**
     * Version info that arrives while paused is held here until onPostResume; a second event while
     * paused replaces it.
     */
    private VersionInfo mPendingVersionInfo;

    private void checkShowVersionDialog() {
        // The field is cleared before showing, so each stored info produces at most one dialog.
        if (mPendingVersionInfo != null) {
            VersionInfo info = mPendingVersionInfo;
            mPendingVersionInfo = null;
            showVersionDialog(info);
        }
    }

    public void showVersionDialog(final VersionInfo info) {
        dismissVersionDialog();

        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setTitle(info.title);

        final StringBuilder sb = new StringBuilder();

        // The message runs: new-version prefix and versionName, a blank line, the changelog
        // prefix, the changelog, a blank line, the info prefix, then the message. Example:
        // versionName "2.1" makes the first line the prefix string followed by 2.1.
        sb.append(getString(R.string.version_message_new_version_prefix)).append(info.versionName)
                .append("\n\n");
        sb.append(getString(R.string.version_message_changelog_prefix)).append("\n");
        sb.append(info.changelog).append("\n\n");
        sb.append(getString(R.string.version_message_info_prefix)).append("\n");
        sb.append(info.message);

        builder.setMessage(sb);
        builder.setCancelable(false).setCanceledOnTouchOutside(false);
        // Clearing mVersionDialog on dismiss keeps dismissVersionDialog from acting on a dialog
        // that is already gone.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mVersionDialog = null;
            }
        });
        // The positive button starts the download through CoreService; with forceUpdate it also
        // posts a quit event on the bus.
        builder.setPositiveButton(R.string.version_check_dialog_btn_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CoreService.versionDownload(getApp(), info);
                        if (info.forceUpdate) {
                            Bus.getDefault().post(
                                    new AppCommonEvent(AppCommonEvent.TYPE_QUIT_APP));
                        }
                    }
                }
        );

        // With forceUpdate the negative button gets its forced label and posts the same quit event
        // as the positive one; otherwise it only closes the dialog.
        builder.setNegativeButton(
                info.forceUpdate ? R.string.version_check_dialog_btn_negative_force :
                        R.string.version_check_dialog_btn_negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (info.forceUpdate) {
                            Bus.getDefault().post(
                                    new AppCommonEvent(AppCommonEvent.TYPE_QUIT_APP));
                        }
                    }
                }
        );

        mVersionDialog = builder.create();
        mVersionDialog.show(getSupportFragmentManager(), "version_download");
    }

    private void dismissVersionDialog() {
        if (mVersionDialog != null) {
            try {
                mVersionDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
            }
            mVersionDialog = null;
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void onAccountLogin(AccountInfo newAccount) {
        // recreate passes through onSaveInstanceState, so the same page is shown again after login
        // or logout.
        recreate();
    }

    @Override
    protected void onAccountLogout(AccountInfo oldAccount) {
        recreate();
    }

    @BusReceiver
    public void onEventMainThread(DeveloperModeEvent event) {
        boolean show = event.isEnabled();
        // Rebuilds the menu so the developer-only barcode item is added or removed.
        invalidateOptionsMenu();
    }


    @BusReceiver
    public void onEventMainThread(NotificationsNewEvent event) {
        // The flag is stored before the rebuild because onCreateOptionsMenu reads it to show or
        // hide the badge dot.
        StateMachine.getInstance().setShowNotificationBadge(event.isHasNew());
        invalidateOptionsMenu();
    }

    @BusReceiver
    public void onEventMainThread(AuthorStateEvent event) {
        DailyAuthor author = event.getAuthor();
        if (author != null && author.isFollowed) {
        }
    }

    @BusReceiver
    public void onEventMainThread(SubscribeDataMergedEvent event) {
        AndroidUtils.showToast(this, R.string.msg_subscribe_data_merged_success);
    }

    @BusReceiver
    public void onEventMainThread(SubscribeDataClearedEvent event) {
    }

    private AlertDialogFragment mMergeDialog;

    private void showMergeDialog() {
        dismissMergeDialog();

        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setTitle(R.string.subscribe_merge_dialog_title);
        builder.setMessage(R.string.subscribe_merge_dialog_message);
        builder.setCancelable(false).setCanceledOnTouchOutside(false);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mMergeDialog = null;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.setPositiveButton(R.string.subscribe_merge_dialog_button_ok, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.subscribe_merge_dialog_button_cancel, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        mMergeDialog = builder.create();
        mMergeDialog.show(getSupportFragmentManager(), "subscribe_data_merge");
    }

    private void dismissMergeDialog() {
        if (mMergeDialog != null) {
            try {
                mMergeDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
            }
            mMergeDialog = null;
        }
    }

    @BusReceiver
    public void onEventMainThread(DataCacheClearEvent event) {
    }

    @BusReceiver
    public void onEventMainThread(DataCachePurgeEvent event) {
    }

    @BusReceiver
    public void onEventMainThread(DataCacheUpdateEvent event) {
    }

    @BusReceiver
    public void onEventMainThread(ImageCacheClearEvent event) {
    }

    @BusReceiver
    public void onEventMainThread(ImageCachePurgeEvent event) {
    }

    @BusReceiver
    public void onEventMainThread(ImageCacheUpdateEvent event) {
    }

    @BusReceiver
    public void onEventMainThread(PromotionEvent event) {
    }

    @BusReceiver
    public void onEventMainThread(OfflineResultEvent event) {
        OfflineController.DownloadStatus status = event.getStatus();
        // A non-null status shows a long success or failure toast, then asks ImageCacheService to
        // recalculate.
        if (status != null) {
            int currentCount = status.currentCount;
            String text = getString(status.success ?
                            R.string.offline_notify_result_success_text
                            : R.string.offline_notify_result_failure_text
            );
            AndroidUtils.showLongToast(this, text);
            ImageCacheService.calculate(getApp());
        }
    }

    @BusReceiver
    public void onEventMainThread(PushDeleteEvent event) {
        // The activity is rebuilt and keeps its current page through saved state.
        recreate();
    }

    @BusReceiver
    public void onEventMainThread(OnlineDialogEvent event) {
        // Shown only while the activity is active; unlike version info, a dialog arriving while
        // paused or finishing is dropped.
        if (!isFinishing() && !isPaused()) {
            showAlertDialog(event.title, event.text, event.button);
        }
    }

    @BusReceiver
    public void onEventMainThread(VersionCheckEvent event) {
        // Only automatic checks are handled; manual ones are ignored here. A versionCode above the
        // running app's, say 42 against 41, shows the dialog, while an equal or lower code or null
        // info does nothing.
        if (!event.isManual()) {
            VersionInfo info = event.getInfo();
            if (info != null && info.versionCode > MainApp.getVersionCode()) {
                // defer the dialog until the activity is resumed again
                if (isPaused()) {
                    mPendingVersionInfo = info;
                } else {
                    showVersionDialog(info);
                }
            }
        }
    }
}
