/*
 * Navigation drawer that shows a fixed six-entry menu, a profile header that follows the login
 * state, a theme switch and a one-click offline button. The selected index comes from the
 * arguments and is replaced by saved state. It is shown once `onActivityCreated` has bound the
 * list and built the adapter over the shared `mMenuItems` list. Each selection goes through
 * `select`, which reports to the hosting activity as `MenuCallbacks`. The fragment subscribes to
 * the default Bus between `onCreate` and `onDestroy` so a `UserUpdateEvent` can redraw the header.
 * The offline button checks whether a run is active and what network is present, and asks for
 * confirmation on mobile data.
 */
package com.talderex.daily.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.api.model.User;
import com.talderex.daily.R;
import com.talderex.daily.adapter.BaseArrayAdapter;
import com.talderex.daily.app.BaseThemedActivity;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.event.UserUpdateEvent;
import com.talderex.daily.model.MenuCallbacks;
import com.talderex.daily.model.MenuItemInfo;
import com.talderex.daily.theme.ThemeValues;
import com.talderex.daily.util.ImageUtils;
import com.talderex.daily.util.ResUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.mcxiaoke.next.ui.dialog.v4.AlertDialogFragment;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.NetworkUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class DrawerFragment extends BaseThemedFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Also returned by `getPageName` as this screen's name.
     */
    private static final String TAG = DrawerFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    static void debug(String message) {
        LogUtils.v(TAG, message);
    }

    /**
     * Bundle key under which `mPosition` survives recreation, written in `onSaveInstanceState` and
     * read in `onCreate`.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    @Bind(android.R.id.list)
    ListView mListView;

    @Bind(R.id.item_box)
    View mProfileView;

    @Bind(R.id.item_image)
    CircleImageView mProfileAvatar;

    @Bind(R.id.item_text)
    TextView mProfileText;

    @Bind(R.id.menu_item_theme)
    View mSwitchTheme;

    @Bind(R.id.menu_item_theme_icon)
    ImageView mSwitchThemeIcon;

    @Bind(R.id.menu_item_theme_text)
    TextView mSwitchThemeText;

    @Bind(R.id.menu_item_offline)
    View mClickOffline;

    @Bind(R.id.menu_item_offline_text)
    TextView mClickOfflineText;

    /**
     * Index of the selected menu entry. It is set from the arguments, saved state, `setPosition`,
     * or `select` on a highlighted entry.
     */
    private int mPosition;
    /**
     * Hosting activity, cast in `onAttach`; it receives every selection made through `select`.
     */
    private MenuCallbacks mCallback;
    /**
     * Built once in `onCreate` and handed to the adapter, so both refer to the same six entries.
     */
    private List<MenuItemInfo> mMenuItems;
    private MenuItemListAdapter mMenuAdapter;

    /**
     * Held so an earlier dialog can be dismissed before a new one is shown, and on destroy.
     */
    private AlertDialogFragment mOneClickOfflineDialog;

    public DrawerFragment() {
    }

    /**
     * The index is stored under `EXTRA_INDEX` and becomes the initial selection when `onCreate`
     * reads it back.
     */
    public static DrawerFragment newInstance(int index) {
        DrawerFragment fragment = new DrawerFragment();
        Bundle args = new Bundle();
        args.putInt(AppIntents.EXTRA_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mPosition = args.getInt(AppIntents.EXTRA_INDEX);
        }
        // Saved state wins over the arguments, and its default keeps the argument value if the key
        // is absent. For example, an argument of 2 with a saved 4 gives 4.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(STATE_POSITION, mPosition);
        }
        mMenuItems = new ArrayList<>();
        // `onCreate` follows `onAttach`, so `getActivity()` inside `fillColumns` already has the
        // activity.
        fillColumns();
        // Paired with the unregister in `onDestroy`; the registration delivers `UserUpdateEvent`
        // to `onEventMainThread`.
        Bus.getDefault().register(this);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement `MenuCallbacks`.
        mCallback = (MenuCallbacks) activity;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fm_drawer, container, false);
        // Must run before `onViewCreated` and `onActivityCreated`, which use the bound fields.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean darkMode = getApp().getAppTheme().isDarkMode();
        // The label and icon offer the theme a tap switches to: in dark mode they show the light
        // option, and otherwise the dark one.
        mSwitchThemeText.setText(darkMode ? R.string.menu_item_theme_light : R.string.menu_item_theme_dark);
        mSwitchThemeIcon.setImageResource(darkMode ? R.drawable.ic_nav_light : R.drawable.ic_nav_dark);
        mSwitchTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getApp().getAppTheme().toggleTheme();
            }
        });
        mClickOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStartOffline();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void startOffline() {
        getApp().getOfflineController().startByUser();
    }

    /**
     * Checks run in order: an active run or no network shows a toast and stops, mobile data asks
     * for confirmation first, and any other network type starts at once.
     */
    private void checkStartOffline() {
        if (getApp().getOfflineController().isRunning()) {
            AndroidUtils.showToast(getApp(), R.string.offline_click_is_running_text);
            return;
        }
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(getApp());
        if (NetworkUtils.NetworkType.NONE.equals(networkType)) {
            AndroidUtils.showToast(getApp(), R.string.offline_click_no_network_text);
            return;
        }
        boolean mobile = NetworkUtils.NetworkType.MOBILE.equals(networkType);
        if (mobile) {
            showOneClickOfflineDialog();
            return;
        }
        startOffline();
    }

    private void showOneClickOfflineDialog() {
        // Clears any earlier dialog so only one is shown and referenced at a time.
        dismissOneClickOfflineDialog();
        LogUtils.v(TAG, "showOneClickOfflineDialog()");
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        //noinspection ConstantConditions
        builder.setTitle(R.string.offline_click_dialog_title);
        builder.setMessage(R.string.offline_click_dialog_message);
        builder.setPositiveButton(R.string.offline_click_dialog_btn_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                startOffline();
            }
        });
        // A null listener makes the negative button just close the dialog without starting
        // anything.
        builder.setNegativeButton(R.string.offline_click_dialog_btn_negative, null);
        mOneClickOfflineDialog = builder.create();
        mOneClickOfflineDialog.show(getFragmentManager(), "oneClickOffline");
    }

    private void dismissOneClickOfflineDialog() {
        if (mOneClickOfflineDialog != null) {
            LogUtils.v(TAG, "dismissVersionResultDialog()");
            // Allows state loss so this also works from `onDestroy`, after state may already have
            // been saved.
            mOneClickOfflineDialog.dismissAllowingStateLoss();
            mOneClickOfflineDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mPosition);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view is bound: it wires the list, attaches the adapter to the shared
        // list, then shows the stored position and the header state.
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mMenuAdapter = new MenuItemListAdapter(getActivity(), mMenuItems);
        mListView.setAdapter(mMenuAdapter);
        applyPosition();
        checkLogin();
    }

    /**
     * Does nothing before `onActivityCreated`, because the adapter does not exist yet.
     */
    public void showDotMark(boolean show) {
        if (mMenuAdapter != null) {
            mMenuAdapter.showDotMark(show);
        }
    }

    /**
     * Only stores the index. The list shows it only when `applyPosition` runs, which happens in
     * `onActivityCreated`, so a later call does not change the list view.
     */
    public void setPosition(final int position) {
        this.mPosition = position;
    }

    /**
     * Pushes `mPosition` to both the adapter's highlight and the ListView's checked row. Both null
     * guards allow a call before the view exists.
     */
    private void applyPosition() {
        if (mMenuAdapter != null) {
            mMenuAdapter.setSelected(mPosition);
        }
        if (mListView != null) {
            mListView.setItemChecked(mPosition, true);
        }
    }

    /**
     * Chooses the header from the app's login state; it is called at startup and on every
     * `UserUpdateEvent`.
     */
    private void checkLogin() {
        LogUtils.v(TAG, "checkLogin() isLogin" + getApp().isLogin());
        if (getApp().isLogin()) {
            final User user = getApp().getActiveAccount().getUser();
            showLoginView(user);
        } else {
            showNotLoginView();
        }
    }

    /**
     * Expects a non-null user. It shows the name, opens that user's profile on tap, and loads the
     * large avatar with a visible border.
     */
    public void showLoginView(final User user) {
        mProfileText.setText(user.name);
        mProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UIUtils.showUserProfile(getActivity(), user.id, StatUtils.FROM_MY_ACCOUNT);
            }
        });
        mProfileAvatar.setBorderColor(getResources().getColor(R.color.colorAvatarCircleStrokeLight));
        ImageUtils.displayImage(user.largeAvatar, mProfileAvatar, ImageUtils.getAvatarOptions());
    }

    /**
     * Resets the header to a login prompt with the theme's default avatar; the 0x00000000 border
     * colour has zero alpha, so no border shows.
     */
    public void showNotLoginView() {
        mProfileText.setText(R.string.login);
        mProfileText.setVisibility(View.VISIBLE);
        mProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UIUtils.showLogin(getActivity());
            }
        });

        mProfileAvatar.setImageResource(getThemeValues().defaultAvatarResId);
        mProfileAvatar.setBorderColor(0x00000000);
    }

    public void setSelected(int position) {
        select(position);
    }

    /**
     * Only highlighted entries stay checked and become the stored position. The settings entry at
     * index 5 is left unchecked and keeps `mPosition` at its old value, yet the callback still
     * fires for it. This relies on the view being bound, because `mListView` is used without a
     * null check.
     */
    private void select(int position) {
        final MenuItemInfo menuItem = (MenuItemInfo) mListView.getItemAtPosition(position);
        if (menuItem != null) {
            mListView.setItemChecked(position, menuItem.highlight);
            if (menuItem.highlight) {
                mPosition = position;
                mMenuAdapter.setSelected(position);
            }
            if (mCallback != null) {
                mCallback.onMenuItemSelected(position, menuItem);
            }
        }
    }

    @Override
    public void onItemClick(
            final AdapterView<?> parent, final View view, final int position, final long id) {
        select(position);
    }

    /**
     * Order fixes the positions 0 to 5 that `mPosition` and the callback use. Only settings has
     * highlight false. Each entry uses one resource for both icon and selected icon, so selection
     * changes only the text colour.
     */
    private void fillColumns() {
        Context context = getActivity();
        ThemeValues themeValues = getThemeValues();

        final MenuItemInfo item1 = MenuItemInfo.newBuilder(context)
                .id(R.id.menu_item_current)
                .text(getString(R.string.menu_item_current))
                .icon(themeValues.navIconCurrentResId)
                .iconSelected(themeValues.navIconCurrentResId)
                .highlight(true)
                .build();
        mMenuItems.add(item1);

        final MenuItemInfo item2 = MenuItemInfo.newBuilder(context)
                .id(R.id.menu_item_past)
                .text(getString(R.string.menu_item_past))
                .icon(themeValues.navIconPastResId)
                .iconSelected(themeValues.navIconPastResId)
                .highlight(true)
                .build();
        mMenuItems.add(item2);

        final MenuItemInfo item3 = MenuItemInfo.newBuilder(context)
                .id(R.id.menu_item_authors)
                .text(getString(R.string.menu_item_authors))
                .icon(themeValues.navIconSubscribeResId)
                .iconSelected(themeValues.navIconSubscribeResId)
                .highlight(true)
                .build();
        mMenuItems.add(item3);

        final MenuItemInfo item4 = MenuItemInfo.newBuilder(context)
                .id(R.id.menu_item_columns)
                .text(getString(R.string.menu_item_columns))
                .icon(themeValues.navIconColumnsResId)
                .iconSelected(themeValues.navIconColumnsResId)
                .highlight(true)
                .build();
        mMenuItems.add(item4);

        final MenuItemInfo item5 = MenuItemInfo.newBuilder(context)
                .id(R.id.menu_item_likes)
                .text(getString(R.string.menu_item_likes))
                .icon(themeValues.navIconLikesResId)
                .iconSelected(themeValues.navIconLikesResId)
                .highlight(true)
                .build();
        mMenuItems.add(item5);

        final MenuItemInfo item6 = MenuItemInfo.newBuilder(context)
                .id(R.id.menu_item_settings)
                .text(getString(R.string.menu_item_settings))
                .icon(themeValues.navIconSettingResId)
                .iconSelected(themeValues.navIconSettingResId)
                .highlight(false)
                .build();
        mMenuItems.add(item6);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops bus events reaching a fragment that is being destroyed; the
        // dialog is then dismissed.
        Bus.getDefault().unregister(this);
        super.onDestroy();
        dismissOneClickOfflineDialog();
    }

    @BusReceiver
    public void onEventMainThread(final UserUpdateEvent event) {
        // Events can arrive while the fragment is detached, and `checkLogin` needs the app and the
        // bound header views.
        if (isAdded()) {
            checkLogin();
        }
    }

    /**
     * Draws each menu entry: the selected row gets the theme's selected text colour, and entries
     * marked `useMark` get a dot while the dot mark is switched on.
     */
    static class MenuItemListAdapter extends BaseArrayAdapter<MenuItemInfo> {

        private boolean showDotMark;
        /**
         * A separate copy of the selected index, kept in step by the fragment through
         * `setSelected`.
         */
        private int mPosition;

        public MenuItemListAdapter(final Context context, final List<MenuItemInfo> objects) {
            super(context, objects);
        }

        public void showDotMark(final boolean show) {
            showDotMark = show;
            notifyDataSetChanged();
        }

        public void setSelected(final int position) {
            this.mPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(final int position) {
            final MenuItemInfo itemInfo = getItem(position);
            // A null entry, or one whose id is not greater than zero, cannot be clicked.
            return (itemInfo != null) && (itemInfo.id > 0);
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, so the child lookups happen once
            // per inflated row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_drawer, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MenuItemInfo item = getItem(position);
            final boolean isSelected = position == mPosition;

            // Requires the adapter's context to be a `BaseThemedActivity`; the fragment passes
            // `getActivity()`.
            BaseThemedActivity activity = (BaseThemedActivity)mContext;
            ThemeValues themeValues = activity.getThemeValues();
            holder.text.setTextColor(isSelected
                    ? themeValues.drawerItemSelectedTextColor
                    : themeValues.textColorSecondary);
            Drawable icon = isSelected ? item.iconSelected : item.icon;
            // Entries built with useMark carry the red dot while showDotMark(true) is in force.
            holder.icon.setImageDrawable(showDotMark && item.useMark
                    ? ResUtils.getDrawDotDrawable(mContext, icon) : icon);
            holder.text.setText(item.text);

            return convertView;
        }

        private static void displaySmallImage(final String uri, final ImageView imageView) {
            ImageUtils.displayImage(uri, imageView);
        }

        /**
         * Caches the row's icon and text views so `getView` skips `findViewById` on recycled rows.
         */
        private static class ViewHolder {

            ImageView icon;
            TextView text;

            public ViewHolder(final View base) {
                this.icon = (ImageView) base.findViewById(R.id.icon);
                this.text = (TextView) base.findViewById(R.id.text);
            }
        }

    }

    @Override
    protected String getPageName() {
        // Reuses the class's simple name as the page name.
        return TAG;
    }
}
