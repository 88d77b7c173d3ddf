/*
 * Base for post stream screens: it registers with the event bus for the whole life from onCreate
 * to onDestroy, redraws the adapter on resume and on one read-mark command, and hides the view
 * while the fragment is hidden. It keeps a start date and a working date, both set from the app
 * date on creation. AdapterView clicks are bridged to the RecyclerView onItemClick that subclasses
 * implement, and showPageNav hands the current items and date to the reading page through cache
 * keys.
 */
package com.talderex.daily.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.talderex.daily.adapter.BaseStreamAdapter;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.event.PostUpdatedEvent;
import com.talderex.daily.common.event.ReadMarkEvent;
import com.talderex.daily.controller.CacheController;
import com.talderex.daily.util.DataUtils;
import com.talderex.daily.util.DateUtils;
import com.talderex.daily.util.UIUtils;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;

import java.util.List;

import jodd.datetime.JDateTime;

abstract class BaseStreamFragment<T extends Stream> extends BaseRefreshListFragment<T> implements
        AdapterView.OnItemClickListener {

    private static final String TAG = BaseStreamFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    private JDateTime mStartDate;
    private JDateTime mDate; // 用于计算缓存或加载的日期

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered only in onDestroy, so bus receivers here and in
        // subclasses also run while the fragment is stopped or hidden.
        Bus.getDefault().register(this);
        resetDate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.getDefault().unregister(this);
    }

    protected abstract RecyclerView getListView();

    protected abstract BaseStreamAdapter getAdapter();

    protected abstract void onItemClick(final RecyclerView listView, final View view, final int position);

    protected abstract void loadCache();

    protected abstract void onCacheOk(final T data);

    protected abstract void onCacheError();

    protected abstract void saveCache();

    @Override
    public void onResume() {
        super.onResume();
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // INVISIBLE keeps the view's layout space while hidden.
        getView().setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Passes the adapter's item list and the changed post to DataUtils.updatePost; nothing is
     * redrawn here, so callers must notify the adapter.
     */
    protected void findAndUpdatePost(final Post post) {
        final List<Post> allItem = getAdapter().getAllItems();
        DataUtils.updatePost(allItem, post);
    }

    @BusReceiver
    public void onEventMainThread(final PostUpdatedEvent event) {
        if (isAdded()) {
        }
    }

    @BusReceiver
    public void onEventMainThread(final ReadMarkEvent event) {
        if (isAdded()) {
            // Other read-mark commands are ignored.
            if (event.getCmd() == 10603) {
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    protected final JDateTime newDate() {
        return getApp().getPreferenceController().newAppDate();
    }

    /**
     * Both setters store a clone, so later changes to the caller's object do not move the stored
     * dates.
     */
    protected final void setStartDate(final JDateTime date) {
        mStartDate = date.clone();
    }

    protected final void setDate(final JDateTime date) {
        mDate = date.clone();
    }

    protected final JDateTime getStartDate() {
        return mStartDate;
    }

    protected final JDateTime getDate() {
        return mDate;
    }

    protected final String getDateText() {
        return DateUtils.getPrestoDate(mDate);
    }

    /**
     * The working date is a separate copy of the start date, so moving one leaves the other
     * unchanged.
     */
    protected final void resetDate() {
        mStartDate = newDate();
        mDate = mStartDate.clone();
    }

    @Override
    protected boolean noContent() {
        // A missing adapter counts as no content, as it does before a subclass has created its
        // view.
        return getAdapter() == null || getAdapter().isEmpty();
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        onItemClick(getListView(), view, position);
    }

    /**
     * 保存缓存到临时队列，显示文章详情阅读页面
     *
     * @param index
     * @param from
     * @param extras
     */
    protected final void showPageNav(final int index, final String from, final Bundle extras) {
        // 保存当前ListView数据到临时缓存中，ID是当前毫秒时间
        // 将ID放到extras中传递到下一个页面，下一个页面就可以取出这个缓存内容进行显示
        CacheController cc = getApp().getCacheController();
        // Both keys end with the current time in milliseconds, for example "stream_cache_"
        // followed by that number; they are put into the extras so the reading page can fetch the
        // items and date from the cache controller.
        String key = "stream_cache_" + String.valueOf(System.currentTimeMillis());
        String key2 = "stream_date_" + String.valueOf(System.currentTimeMillis());
        cc.put(key, getAdapter().getAllItems());
        cc.put(key2, getDate());

        // The caller's bundle is written into directly rather than copied; a new one is made only
        // when null is passed.
        Bundle b = extras;
        if (b == null) {
            b = new Bundle();
        }
        b.putString(AppIntents.EXTRA_KEY, key);
        b.putString(AppIntents.EXTRA_KEY2, key2);
        b.putInt(AppIntents.EXTRA_INDEX, index);
        b.putString(AppIntents.EXTRA_FROM, from);
        UIUtils.showPageNavFromStream(getActivity(), b);
    }

}
