/*
 * Keeps streams, posts and column data in an in-process map cache under keys built from a date, a
 * post id or a fixed name, and writes subscription states and column lists as strings to a disc
 * cache in a ".data" directory. Every memory write goes through put, remove or clear, which share
 * one static lock across instances, while the typed helpers check their input before storing.
 * Columns read from memory are dropped once StateMachine reports their last update is older than
 * the half-hour limit. The disc copies of columns and subscription states are written and read
 * only by the separate save and load methods.
 */
package com.talderex.daily.controller;

import com.talderex.daily.MainApp;
import com.talderex.daily.api.model.ColumnList;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.api.model.Stream;
import com.talderex.daily.common.Constants;
import com.talderex.daily.model.IApplication;
import com.talderex.daily.util.MiscUtils;
import com.mcxiaoke.next.cache.DiscCache;
import com.mcxiaoke.next.cache.IDiscCache;
import com.mcxiaoke.next.cache.IMemoryCache;
import com.mcxiaoke.next.cache.MemoryCache;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.Map;

public class CacheController implements IApplication {
    public static final boolean DEBUG = false;
    public static final String TAG = CacheController.class
            .getSimpleName();

    public static final String DISC_CACHE_DIR_NAME_DEFAULT = ".data";
    public static final String SUBSCRIBE_STATES_CACHE_KEY = "subscribe_states_cache.dat";
    public static String COLUMNS_STATES_CACHE_KEY = "columns_states_cache.dat";
    public static String COLUMNS_DATA_CACHE_KEY = "columns_cache.dat";

    /**
     * Static, so every CacheController instance takes the same monitor for its memory-cache
     * writes.
     */
    private static final Object mLock = new Object();

    private MainApp mApp;

    /**
     * Holds values of mixed types (Stream, Post, ColumnList, state maps), so each key must be read
     * back as the type stored under it.
     */
    private IMemoryCache<String, Object> mMemoryCache;
    private DiscCache mDiscCache;

    /**
     * The date string is inserted as is, so one date always maps to one key and streams for
     * different dates never share an entry.
     */
    public static String getStreamKey(String date) {
        return String.format("stream_%1$s.json", date);
    }

    /**
     * For example post id 42 gives "post_42.json"; getPost, putPost and deletePost all derive
     * their key here.
     */
    public static String getPostKey(int postId) {
        return String.format("post_%1$d.json", postId);
    }

    public CacheController(final MainApp app) {
        this.mApp = app;
        mMemoryCache = MemoryCache.mapCache();
        mDiscCache = new DiscCache(app, DISC_CACHE_DIR_NAME_DEFAULT, 0);
    }

    @Override
    public MainApp getApp() {
        return this.mApp;
    }

    public IDiscCache getDiscCache() {
        return this.mDiscCache;
    }

    public Object get(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * clazz only fixes the return type; the cast is unchecked and erased, so a value of another
     * type under this key fails with a ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> clazz) {
        return (T) mMemoryCache.get(key);
    }

    public Object put(String key, Object value) {
        synchronized (mLock) {
            return mMemoryCache.put(key, value);
        }
    }

    public Object remove(String key) {
        synchronized (mLock) {
            return mMemoryCache.remove(key);
        }
    }
    
    public void clear() {
        synchronized (mLock) {
            mMemoryCache.clear();
        }
    }

    /**
     * True only when the date is non-empty and an entry was actually present, so a second call for
     * the same date returns false.
     */
    public boolean deleteStream(String date) {
        return !StringUtils.isEmpty(date) && remove(getStreamKey(date)) != null;
    }

    /**
     * Rejects a stream with no date, null posts or an empty post list and returns false, so an
     * empty day never replaces a cached one.
     */
    public boolean putStream(Stream stream) {
        boolean result = false;
        if (stream != null && stream.date != null
                && stream.posts != null && !stream.posts.isEmpty()) {
            String key = getStreamKey(stream.date);
            put(key, stream);
            result = true;
        }
        return result;
    }
    
    public Stream getStream(String date) {        
        return StringUtils.isEmpty(date) ? null : get(getStreamKey(date), Stream.class);
    }

    /**
     * Reads the post before removing it so the removed value can be returned; the result is null
     * when nothing was cached.
     */
    public Post deletePost(int id) {
        Post post = getPost(id);
        remove(getPostKey(id));
        return post;
    }

    /**
     * Ids below 1 are refused, so 0 or a negative id never gets a cache entry.
     */
    public boolean putPost(Post post) {
        boolean result = true;
        if (post != null && post.id >= 1) {
            String key = getPostKey(post.id);
            put(key, post);
        } else {
            result = false;
        }
        return result;
    }

    public Post getPost(int id) {
        return get(getPostKey(id), Post.class);
    }
    
    /**
     * A null or empty map is skipped, so it never overwrites states saved earlier.
     */
    public void saveSubscribeStatesDiscCache(Map<String, Integer> subscribeStates) {
        if (subscribeStates != null && !subscribeStates.isEmpty()) {
            String value = MiscUtils.mapToString(subscribeStates);
            getDiscCache().put(SUBSCRIBE_STATES_CACHE_KEY, value);
        }
    }
    
    public Map<String, Integer> loadSubscribeStatesDiscCache() {
        String value = getDiscCache().get(SUBSCRIBE_STATES_CACHE_KEY);
        return MiscUtils.toStringIntegerMap(value);
    }
    
    /**
     * If the last update was 40 minutes ago, the difference exceeds the limit, the memory entry is
     * evicted and null is returned so the caller has to reload; at 10 minutes the cached list, or
     * null if none was stored, comes back.
     */
    public ColumnList getColumns() {
        ColumnList data = null;
        long now = System.currentTimeMillis();
        long lastUpdatedTime = StateMachine.getInstance().getColumnsUpdatedTime();
        // memory cache of columns expires 30 minutes after the last update
        if (now - lastUpdatedTime > Constants.TIME_HALF_HOUR) {
            remove(COLUMNS_DATA_CACHE_KEY);
        } else {
            data = get(COLUMNS_DATA_CACHE_KEY, ColumnList.class);
        }
        return data;
    }
    
    public void putColumns(ColumnList data) {
        if (data != null && data.columns != null) {
            put(COLUMNS_DATA_CACHE_KEY, data);
        }
    }
    
    /**
     * States are kept in memory only; an empty map is ignored and leaves any earlier map in place.
     */
    public void putColumnsStates(Map<Integer, Integer> data) {
        if (data != null && !data.isEmpty()) {
            put(COLUMNS_STATES_CACHE_KEY, data);
        }
    }
    
    public Map<Integer, Integer> getColumnsStates() {
        @SuppressWarnings("unchecked")
        Map<Integer, Integer> data = (Map<Integer, Integer>) get(COLUMNS_STATES_CACHE_KEY);
        return data;
    }
    
    /**
     * Uses the same key as the memory copy of columns, but the disc entry is a separate JSON
     * string and is not touched by putColumns or getColumns.
     */
    public void saveColumnsDiscCache(ColumnList data) {
        if (data != null && data.columns != null) {
            getDiscCache().put(COLUMNS_DATA_CACHE_KEY, data.toJson());
        }
    }
    
    /**
     * A null or empty stored string yields null; otherwise Gson rebuilds the ColumnList from the
     * JSON written by saveColumnsDiscCache.
     */
    public ColumnList loadColumnsDiscCache() {
        String data = getDiscCache().get(COLUMNS_DATA_CACHE_KEY);
        if (StringUtils.isNotEmpty(data)) {
            return MiscUtils.getGson().fromJson(
                    data, ColumnList.class);            
        }
        return null;
    }
    
}
