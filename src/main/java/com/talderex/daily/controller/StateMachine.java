/*
 * Holds process-wide runtime flags and one timestamp that different parts of the app read and set
 * to coordinate, for example whether the home screen exists or is visible and whether startup has
 * finished. One instance is created lazily through the holder class and reached with getInstance.
 * Every field is volatile, so a write on one thread is visible to readers on others, but each
 * getter or setter is a single read or write; a check followed by a set is not atomic. Nothing is
 * persisted, so all values return to their initial state when the process restarts.
 */
package com.talderex.daily.controller;

public final class StateMachine {
    public static StateMachine getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initializes this class on its first use, inside getInstance, which creates the
     * single instance lazily and without explicit locking.
     */
    static class SingletonHolder {
        public static final StateMachine INSTANCE = new StateMachine();
    }

    private final Object mLock = new Object();

    private volatile boolean mCurrentDataExpired = false;
    private volatile boolean mLikeDataChanged = false;
    private volatile boolean mHomeExists = false;
    private volatile boolean mHomeVisible = false;
    private volatile boolean mInitComplete = false;
    /**
     * The only flag that starts true: a new process begins as a cold start until some caller
     * clears it.
     */
    private volatile boolean mColdStart = true;
    private volatile boolean mReadMarkBackedUp = false;
    private volatile boolean mReadMarkLoaded = false;
    private volatile boolean mOfflineAlarmSet = false;
    private volatile boolean mShareReminded = false;
    private volatile long mColumnsUpdatedTime = 0;
    /**
     * These two have no initializer and start false, the same as the explicitly initialized flags.
     */
    private volatile boolean mVersionChanged;
    private volatile boolean mShowNotificationBadge;

    /**
     * Private so the holder's instance is the only one.
     */
    private StateMachine() {

    }

    public boolean isCurrentDataExpired() {
        return mCurrentDataExpired;
    }

    public void setCurrentDataExpired(boolean currentDataExpired) {
        mCurrentDataExpired = currentDataExpired;
    }

    public boolean isLikeDataChanged() {
        return mLikeDataChanged;
    }

    public void setLikeDataChanged(boolean value) {
        this.mLikeDataChanged = value;
    }

    public boolean isHomeExists() {
        return mHomeExists;
    }

    public void setHomeExists(boolean value) {
        this.mHomeExists = value;
    }

    public boolean isHomeVisible() {
        return mHomeVisible;
    }

    public void setHomeVisible(boolean value) {
        this.mHomeVisible = value;
    }

    public boolean isInitComplete() {
        return mInitComplete;
    }

    public void setInitComplete(boolean value) {
        this.mInitComplete = value;
    }

    public boolean isColdStart() {
        return mColdStart;
    }

    public void setColdStart(boolean value) {
        this.mColdStart = value;
    }

    public boolean isReadMarkBackedUp() {
        return mReadMarkBackedUp;
    }

    public void setReadMarkBackedUp(boolean value) {
        this.mReadMarkBackedUp = value;
    }

    public boolean isReadMarkLoaded() {
        return mReadMarkLoaded;
    }

    public void setReadMarkLoaded(boolean value) {
        this.mReadMarkLoaded = value;
    }

    public boolean isOfflineAlarmSet() {
        return mOfflineAlarmSet;
    }

    public void setOfflineAlarmSet(boolean value) {
        this.mOfflineAlarmSet = value;
    }

    public long getColumnsUpdatedTime() {
        return mColumnsUpdatedTime;
    }

    public void setColumnsUpdatedTime(long time) {
        this.mColumnsUpdatedTime = time;
    }

    public boolean isShareReminded() {
        return mShareReminded;
    }

    public void setShareReminded(boolean value) {
        this.mShareReminded = value;
    }

    public boolean isVersionChanged() {
        return mVersionChanged;
    }

    public void setVersionChanged(boolean value) {
        this.mVersionChanged = value;
    }

    public boolean isShowNotificationBadge() {
        return mShowNotificationBadge;
    }

    public void setShowNotificationBadge(boolean value) {
        this.mShowNotificationBadge = value;
    }
}
