/*
 * Keeps app-wide state in memory in a single lazily created instance: cached streams by date, post
 * states by id, read marks, search history, subscription states, the current promotion and
 * notification data, plus a counter for generated ids. The class does no storage I/O itself; other
 * code loads values in through the setters and reads them back through the getters. Several
 * getters hand out the live collections rather than copies, so callers share and can change the
 * stored data. Only clearStream and clearPostState take mLock.
 */
package com.talderex.daily.controller;

import android.annotation.SuppressLint;

import com.talderex.daily.api.model.NotificationList;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Promotion;
import com.talderex.daily.api.model.Stream;
import com.mcxiaoke.next.utils.StringUtils;
import com.talderex.daily.db.AppDataStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 这个类保存了应用的全局数据<br/>
 * Holds application-wide data<br/>
 * 
 */
public final class DataHolder {
    private static final boolean DEBUG = false;
    private static final String TAG = DataHolder.class.getSimpleName();

    // 辅助ID生成，从10000开始
    private static volatile AtomicInteger sAutoCounter = new AtomicInteger(
            10000);

    private NotificationList mNotificationList;
    private long mNotificationsLastUpdate;
    private Promotion mPromotion;
    private final Object mLock = new Object();

    /**
     * Stays -1 until setImageCacheSize is first called.
     */
    private long mImageCacheSize = -1;
    private Map<Integer, Post> mPostState = new HashMap<Integer, Post>();
    private Map<Integer, Boolean> mReadMarkMap = new HashMap<Integer, Boolean>();
    private Map<String, Stream> mStreamMap = new HashMap<String, Stream>(10);
    private List<String> mSearchHistories = new ArrayList<String>(5);
    private Map<String, Integer> mSubscribeStates = new HashMap<String, Integer>();
    private Map<String, Integer> mNewSubscribeStates = new HashMap<String, Integer>();

    /**
     * The JVM initializes this nested class on the first getInstance call, which creates the
     * single instance lazily without explicit locking.
     */
    static class SingletonHolder {
        public static final DataHolder INSTANCE = new DataHolder();
    }

    public static DataHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DataHolder() {

    }

    /**
     * incrementAndGet returns the new value, so the first call yields 10001, then 10002, and
     * concurrent callers never receive the same number.
     */
    public static int getAutoId() {
        return sAutoCounter.incrementAndGet();
    }

    public void setImageCacheSize(final long size) {
        this.mImageCacheSize = size;
    }

    public long getImageCacheSize() {
        return mImageCacheSize;
    }

    /**
     * Returns the live list, so callers see later changes and any edit they make alters the stored
     * history.
     */
    public Collection<String> getSearchHistory() {
        return mSearchHistories;
    }

    public void clearSearchHistory() {
        mSearchHistories.clear();
    }

    /**
     * With a limit of 3 and history [c, b, a], adding d removes index 2 (a) and inserts at the
     * front, giving [d, c, b]; re-adding b first drops the old b, leaving [d, c], then gives [b,
     * d, c].
     */
    public void putSearchHistory(String keyword) {
        if (StringUtils.isNotEmpty(keyword)) {
            if (mSearchHistories.contains(keyword)) {
                mSearchHistories.remove(keyword);
            }
            // keep at most 3 entries, newest first
            while (mSearchHistories.size() >= AppDataStore.SEARCH_HISTORY_MAX_SIZE) {
                // remove(int) drops by index here, whereas the earlier remove(keyword) removes by
                // value because its argument is a String.
                mSearchHistories.remove(2);
            }
            mSearchHistories.add(0, keyword);
        }
    }

    /**
     * Replaces rather than merges; null or empty input leaves the history empty.
     */
    public void setSearchHistory(Collection<String> keywords) {
        mSearchHistories.clear();
        if (keywords != null && !keywords.isEmpty()) {
            mSearchHistories.addAll(keywords);
        }
    }

    public Stream getStream(String day) {
        return mStreamMap.get(day);
    }

    public Stream removeStream(String day) {
        return mStreamMap.remove(day);
    }

    /**
     * Keyed by stream.date, so a newer stream for the same day replaces the old one, which is
     * returned.
     */
    public Stream putStream(Stream stream) {
        return mStreamMap.put(stream.date, stream);
    }

    public void clearStream() {
        synchronized (mLock) {
            mStreamMap.clear();
        }
    }
    
    /**
     * Returns a fresh list of the current values, so clearing the map afterwards does not empty
     * it.
     */
    public ArrayList<Post> getPostState() {
        return new ArrayList<Post>(mPostState.values());
    }

    /**
     * Keyed by post id; storing another post with the same id replaces the earlier entry.
     */
    public void putPostState(final Post post) {
        mPostState.put(post.id, post);
    }

    public void removePostState(final Post post) {
        if (post != null) {
            mPostState.remove(post.id);
        }
    }
    
    /**
     * Takes the snapshot before clearing, so the caller gets back exactly the posts that were
     * removed.
     */
    public List<Post> clearPostState() {
        List<Post> posts = getPostState();
        synchronized (mLock) {
            mPostState.clear();
        }
        return posts;
    }

    public void clearReadMarks() {
        mReadMarkMap.clear();
    }

    /**
     * Returns the live map, whose keys are the marked ids and whose values are all true.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, Boolean> getReadMarks() {
        return mReadMarkMap;
    }

    public void putReadMark(int id) {
        mReadMarkMap.put(id, true);
    }

    /**
     * Each id is set to true; repeating an id leaves a single entry.
     */
    public void putReadMarks(Collection<Integer> ids) {
        for (Integer id : ids) {
            mReadMarkMap.put(id, true);
        }
    }
    
    public Promotion getPromotion() {
        return mPromotion;
    }
    
    public void setPromotion(Promotion promotion) {
        mPromotion = promotion;
    }
    
    public Map<String, Integer> getSubscribeStates() {
        return mSubscribeStates;
    }
    
    /**
     * Merges into the existing map: keys in states overwrite their old values, other keys stay,
     * and null is ignored; putNewSubscribeStates follows the same rule.
     */
    public void putSubscribeStates(Map<String, Integer> states) {
        if (states != null) {
            mSubscribeStates.putAll(states);
        }
    }
    
    public void putSubscribeState(String id, int state) {
        mSubscribeStates.put(id, state);
    }
    
    public Map<String, Integer> getNewSubscribeStates() {
        return mNewSubscribeStates;
    }
    
    public void putNewSubscribeStates(Map<String, Integer> states) {
        if (states != null) {
            mNewSubscribeStates.putAll(states);
        }
    }
    
    public long getNotificationsLastUpdate() {
        return mNotificationsLastUpdate;
    }
    
    public void setNotificationsLastUpdate(long time) {
        mNotificationsLastUpdate = time;
    }
    
    public NotificationList getNotificationList() {
        return mNotificationList;
    }
    
    public void setNotificationList(NotificationList notificationList) {
        mNotificationList = notificationList;
    }
}
