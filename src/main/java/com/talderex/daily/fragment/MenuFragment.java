/*
 * Shows the navigation drawer: a single-choice list of menu rows, plus an account avatar, a login
 * entry and a settings entry. Rows are built once in onCreate and bound to the list in
 * onActivityCreated, where the remembered position is checked. Row clicks and setSelected both go
 * through select, which checks the row, records it and reports it to the host activity; the host
 * must implement MenuCallbacks. While resumed, it listens on the default EventBus for user updates
 * and switches between the avatar and the login view.
 */
package com.talderex.daily.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.daily.R;
import com.talderex.daily.adapter.BaseArrayAdapter;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.event.UserUpdateEvent;
import com.talderex.daily.model.MenuCallbacks;
import com.talderex.daily.model.MenuItemInfo;
import com.talderex.daily.service.UserUpdateService;
import com.talderex.daily.util.ImageUtils;
import com.talderex.daily.util.UIUtils;
import com.talderex.api.model.User;
import com.mcxiaoke.next.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = MenuFragment.class.getSimpleName();
    private static final String STATE_POSITION = "STATE_POSITION";
    @InjectView(android.R.id.list)
    ListView mListView;
    @InjectView(R.id.item_image)
    ImageView mAccountAvatar;
    @InjectView(R.id.menu_item_settings)
    View mSettings;
    @InjectView(R.id.menu_item_login)
    View mLogin;

    /**
     * Index of the highlighted row. It is saved under STATE_POSITION and applied to both the
     * adapter and the list.
     */
    private int mPosition;
    /**
     * Set from the attaching activity in onAttach. A host that does not implement MenuCallbacks
     * makes that cast throw ClassCastException.
     */
    private MenuCallbacks mCallback;
    private MenuItemListAdapter mMenuAdapter;
    /**
     * Filled in onCreate before any adapter exists; onActivityCreated builds the adapter over this
     * same list.
     */
    private List<MenuItemInfo> mMenuItems;

    /**
     * Puts the starting row index in the arguments, where onCreate reads it back, so the index
     * survives the system re-creating the fragment.
     */
    public static MenuFragment newInstance(int position) {
        final MenuFragment f = new MenuFragment();
        final Bundle args = new Bundle();
        args.putInt(AppIntents.EXTRA_INDEX, position);
        f.setArguments(args);
        return f;
    }

    public MenuFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments and no saved state, mPosition stays 0, so the first row is selected.
        if (args != null) {
            mPosition = args.getInt(AppIntents.EXTRA_INDEX);
        }
        // Saved state wins over the arguments, and the argument value is only the fallback when
        // the key is missing. For example, args 2 and saved 1 give 1.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(STATE_POSITION, mPosition);
        }
        // fillColumns calls getString, which needs an attached fragment; onCreate runs after
        // onAttach, so that holds.
        mMenuItems = new ArrayList<MenuItemInfo>();
        fillColumns();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = (MenuCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_drawer, container, false);
        // Fills the four @InjectView fields, so onViewCreated and every later use of these views
        // depends on this call.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isUserAMonkey is true while the monkey test tool drives the UI, so automated
                // runs do not leave for the login screen.
                if (!ActivityManager.isUserAMonkey()) {
                    UIUtils.showLogin(getActivity());
                }
            }
        });

        mAccountAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the service to refresh the user. The visible change comes later,
                // through the UserUpdateEvent handled in onEventMainThread.
                UserUpdateService.updateUser(getApp());
            }
        });
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityManager.isUserAMonkey()) {
                    UIUtils.showSettings(getActivity());
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index is saved, because onCreate rebuilds the rows each time.
        outState.putInt(STATE_POSITION, mPosition);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The adapter must exist before applyPosition, whose null check otherwise skips marking
        // the adapter's selected row.
        mMenuAdapter = new MenuItemListAdapter(getActivity(), mMenuItems);
        mListView.setAdapter(mMenuAdapter);
        applyPosition();
        // Runs here because the injected avatar and login views exist by now.
        checkLogin();
    }

    /**
     * Calls made before onActivityCreated builds the adapter are dropped.
     */
    public void showIndicator(boolean show) {
        if (mMenuAdapter != null) {
            mMenuAdapter.setIndicator(show);
        }
    }

    /**
     * Only stores the index. It does not call back to the host, and it reaches the list the next
     * time applyPosition runs.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    private void applyPosition() {
        if (mMenuAdapter != null) {
            mMenuAdapter.setSelected(mPosition);
        }
        if (mListView != null) {
            mListView.setItemChecked(mPosition, true);
        }
    }

    private void checkLogin() {
        LogUtils.v(TAG, "checkLogin() isLogin" + getApp().isLogin());
        // When logged in, getActiveAccount and its user are read without null checks, so both must
        // be present whenever isLogin is true.
        if (getApp().isLogin()) {
            User user = getApp().getActiveAccount().getUser();
            showLoginView(user.largeAvatar, user.name);
        } else {
            showNotLoginView();
        }
    }

    public void showLoginView(String imageUri, String userName) {
        mAccountAvatar.setVisibility(View.VISIBLE);
        ImageUtils.displayImage(imageUri, mAccountAvatar, ImageUtils.getAvatarOptions());
        // INVISIBLE keeps the login entry's space in the layout, whereas the avatar becomes GONE
        // when logged out.
        mLogin.setVisibility(View.INVISIBLE);
    }

    public void showNotLoginView() {
        mAccountAvatar.setVisibility(View.GONE);
        mLogin.setVisibility(View.VISIBLE);
    }

    /**
     * Behaves exactly like a row click, so it also calls back to the host. It needs the list from
     * onCreateView.
     */
    public void setSelected(int position) {
        select(position);
    }

    private void select(int position) {
        // The item is read through the list's adapter. A null item skips everything, including the
        // callback.
        MenuItemInfo menuItem = (MenuItemInfo) mListView.getItemAtPosition(position);
        if (menuItem != null) {
            // A row whose highlight is false is only unchecked, not recorded, yet the callback
            // still fires for it. Example: clicking row 1, past, sets mPosition to 1, repaints the
            // adapter and calls onMenuItemSelected(1, past).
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        select(position);
    }

    private void fillColumns() {
        // Rows appear in the order they are added: current, past, likes. Each uses one icon for
        // both states and has highlight true, so select records it. Each row also carries a
        // positive resource id, which isEnabled requires.
        MenuItemInfo current = MenuItemInfo.newBuilder().
                id(R.id.menu_item_current).
                text(getString(R.string.menu_item_current)).
                icon(R.drawable.ic_nav_home).
                iconSelected(R.drawable.ic_nav_home).
                highlight(true).
                build();
        mMenuItems.add(current);

        MenuItemInfo past = MenuItemInfo.newBuilder().
                id(R.id.menu_item_past).
                text(getString(R.string.menu_item_past)).
                icon(R.drawable.ic_nav_past).
                iconSelected(R.drawable.ic_nav_past).
                highlight(true).
                build();
        mMenuItems.add(past);

        MenuItemInfo likes = MenuItemInfo.newBuilder().
                id(R.id.menu_item_likes).
                text(getString(R.string.menu_item_likes)).
                icon(R.drawable.ic_nav_likes).
                iconSelected(R.drawable.ic_nav_likes).
                highlight(true).
                build();
        mMenuItems.add(likes);

        MenuItemInfo settings = MenuItemInfo.newBuilder().
                id(R.id.menu_item_settings).
                text(getString(R.string.menu_item_settings)).
                icon(R.drawable.ic_nav_setting).
                iconSelected(R.drawable.ic_nav_setting).
                highlight(true).
                build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed only while resumed. register and unregister stay paired across onResume and
        // onPause, since EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus finds this method by its name and calls it on the main thread. The isAdded check
     * avoids touching views after the fragment has left its activity.
     */
    public void onEventMainThread(UserUpdateEvent event) {
        if (isAdded()) {
            checkLogin();
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Inner Classes
    // ///////////////////////////////////////////////////////////////////////////

    static class MenuItemListAdapter extends BaseArrayAdapter<MenuItemInfo> {

        private boolean mShowIndicator;
        /**
         * Row drawn as selected. It is separate from the fragment's mPosition and is kept in step
         * only through setSelected.
         */
        private int mPosition;

        public MenuItemListAdapter(Context context, List<MenuItemInfo> objects) {
            super(context, objects);
        }

        public void setIndicator(boolean show) {
            mShowIndicator = show;
            // Both setters call notifyDataSetChanged so that visible rows redraw with the new
            // state.
            notifyDataSetChanged();
        }

        public void setSelected(int position) {
            mPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(int position) {
            final MenuItemInfo itemInfo = getItem(position);
            // A row is disabled when its item is null or its id is not positive, so the list
            // neither clicks nor checks it.
            return itemInfo != null && itemInfo.id > 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_menu, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // A recycled row reuses the holder stored in its tag, so findViewById runs only
                // once per inflated view.
                holder = (ViewHolder) convertView.getTag();
            }
            boolean selected = position == mPosition;
            final MenuItemInfo item = getItem(position);
            // Color and icon are set on every bind because a recycled view may still show the
            // other state.
            holder.text.setTextColor(mContext.getResources().getColor(
                    selected ? R.color.colorForegroundPrimaryLight : R.color.textColorSecondaryLight
            ));
            holder.icon.setImageResource(selected ? item.iconSelectedRes : item.iconRes);
            holder.text.setText(item.text);
            return convertView;
        }

        private static void displaySmallImage(final String uri, ImageView imageView) {
            ImageUtils.displayImage(uri, imageView);
        }

        private static class ViewHolder {

            ImageView icon;
            TextView text;

            public ViewHolder(View base) {
                icon = (ImageView) base.findViewById(R.id.icon);
                text = (TextView) base.findViewById(R.id.text);
            }
        }
    }

    @Override
    protected String getPageName() {
        // The page name is the simple class name.
        return TAG;
    }

    /**
     * Logs at verbose level under this fragment's tag.
     */
    static void debug(String message) {
        LogUtils.v(TAG, message);
    }
}
