/*
 * Tracks the signed-in accounts and which one is active. The active account is kept as two JSON
 * strings in the private "account" SharedPreferences and read back in the constructor. The full
 * list is mirrored in an AccountSQLiteStore whose loads and writes are handed to the app's task
 * controller. Adding or removing first updates the in-memory list and queues the matching store
 * write, then posts an ADDED or REMOVED event. Only then does it log in or out, which rewrites the
 * preferences, calls MainApp and posts LOGIN or LOGOUT. mInitialized turns true once the stored
 * list has loaded successfully.
 */
package com.talderex.daily.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.talderex.api.model.OAuthToken;
import com.talderex.api.model.User;
import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.common.event.AccountEvent;
import com.talderex.daily.model.IApplication;
import com.talderex.daily.util.MiscUtils;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 豆瓣账号管理
 */
public final class AccountController implements IApplication {

    private static final boolean DEBUG = false;
    private static final String TAG = AccountController.class.getSimpleName();
    public static final String PREFERENCE_NAME = "account";

    /**
     * Set only in the success callback of loadDB; volatile so readers on any thread see the write.
     */
    private volatile boolean mInitialized;
    private MainApp mApp;
    private SharedPreferences mSp;
    private IAccountStore mStore;
    /**
     * Live list of known accounts; it stays empty until the callback in loadDB fills it.
     */
    private List<AccountInfo> mList;
    /**
     * Currently logged-in account, or null; saveActiveAccount and clearActiveAccount mirror it
     * into the preferences.
     */
    private AccountInfo mActive;
    /**
     * Account that was active before the latest login or logout; logoutAccount passes it to
     * listeners after mActive has been cleared.
     */
    private AccountInfo mLast;

    /**
     * Only the set and add in insertOrReplaceInList synchronize on this lock.
     */
    private final Object mLock = new Object();

    public AccountController(MainApp app) {
        mApp = app;
        // mSp must be assigned before readActiveAccount, which reads it and may clear it, and
        // mStore must exist before loadDB queues its read.
        mSp = app.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        mStore = new AccountSQLiteStore(app);
        mList = new ArrayList<AccountInfo>();
        mActive = readActiveAccount();
        // The list is filled later by the load callback, so right after construction mActive can
        // already be set while getAccounts is still empty.
        loadDB();
        LogUtils.d(TAG, "AccountController() mActive=" + getActiveName()
                + " session=" + (getToken() != null));
    }

    @Override
    public MainApp getApp() {
        return mApp;
    }

    public boolean isLogin() {
        // Needs an active account whose access token and uid are both non-null.
        return mActive != null && mActive.isValid();
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public long getActiveId() {
        // Returns 0 with no active account, which is also what AccountInfo.getId gives for an
        // account without a token.
        return mActive == null ? 0 : mActive.getId();
    }

    public String getActiveUid() {
        return mActive == null ? null : mActive.getUid();
    }

    public String getActiveName() {
        return mActive == null ? null : mActive.getName();
    }

    public AccountInfo getActiveAccount() {
        return mActive;
    }

    public OAuthToken getToken() {
        return mActive == null ? null : mActive.getToken();
    }

    public List<AccountInfo> getAccounts() {
        // Returns the live list, not a copy; changes made through it bypass the store and the bus
        // events.
        return mList;
    }

    public boolean switchAccount(AccountInfo newAccount) {
        // Refuses null, invalid, or already-active ids; e.g. with id 42 active, switching to
        // another object with id 42 returns false and changes nothing.
        return newAccount != null && !newAccount.isInValid()
                && newAccount.getId() != getActiveId() && addAccount(newAccount, true);
    }

    public boolean addAccount(AccountInfo newAccount, boolean setActive) {
        if (newAccount == null || newAccount.isInValid()) {
            return false;
        }

        LogUtils.d(TAG, "addAccount() account=" + AccountInfo.dump(newAccount)
                + " setActive=" + setActive);
        // The list entry and the queued store write come before any event, so listeners find the
        // account already listed.
        insertOrReplaceInList(newAccount);

        dispatchAdded(newAccount);

        if (setActive) {
            loginAccount(newAccount);
        } else {
            // Without activation, the current active token is pushed to the data controller again,
            // but only if a valid account is active.
            restoreSession();
        }

        return true;
    }

    public boolean removeAccount(AccountInfo oldAccount) {
        if (oldAccount == null || oldAccount.isInValid()) {
            return false;
        }

        LogUtils.d(TAG, "removeAccount() account=" + AccountInfo.dump(oldAccount));

        // The in-memory removal matches by equals, which AccountInfo does not override, so only
        // the same instance leaves mList; the stored row is deleted by id either way.
        removeFromAccountList(oldAccount);

        dispatchRemoved(oldAccount);

        // Comparing ids means that removing a different object carrying the active id still logs
        // out.
        if (oldAccount.getId() == getActiveId()) {
            logoutAccount();
        }

        return true;
    }

    public boolean logout() {
        // Returns false when nobody is logged in, since removeAccount rejects null.
        return removeAccount(getActiveAccount());
    }

    public boolean removeAll() {
        // Iterates a copy because each removeAccount call shrinks mList.
        return removeAccounts(new ArrayList<AccountInfo>(mList));
    }

    public boolean removeAccounts(List<AccountInfo> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return false;
        }

        if (mList.isEmpty()) {
            return false;
        }

        // Returns true once the loop has run, whatever each removeAccount call returned.
        for (AccountInfo account : accounts) {
            removeAccount(account);
        }

        return true;
    }

    @Deprecated
    public boolean removeAccountsOld(List<AccountInfo> accounts)
    {
        if (accounts == null || accounts.isEmpty()) {
            return false;
        }

        if (mList.isEmpty()) {
            return false;
        }

        // Unlike removeAccounts, it posts no REMOVED events and logs out at most once, after all
        // removals; the result says whether the active account was among them.
        boolean activeChanged = false;
        for (AccountInfo account : accounts) {
            removeFromAccountList(account);
            if (getActiveId() == account.getId()) {
                activeChanged = true;
            }
        }

        if (activeChanged) {
            logoutAccount();
        }

        return activeChanged;
    }

    private void logoutAccount() {
        // Saved before clearing so the app callback and the LOGOUT event receive the account that
        // was active.
        mLast = mActive;
        clearActiveAccount();
        mApp.onAccountLogout(mLast);
        dispatchLogout(mLast);
    }

    private void loginAccount(AccountInfo newAccount) {
        if (newAccount != null) {
            mLast = mActive;
            mActive = newAccount;
            // Preferences are written before MainApp and bus listeners are told, so they can read
            // the new state back.
            saveActiveAccount();
            getApp().onAccountLogin(mActive);
            dispatchLogin(mActive);
        }
    }

    private void restoreSession() {
        if (isLogin()) {
            OAuthToken session = mActive.getToken();
            // Hands the active token to the data controller; nothing happens when isLogin is
            // false.
            getApp().getDataController().setSession(session);
        }
    }

    private AccountInfo findAccount(long id) {
        // Linear scan that returns the first entry with the id, or null.
        AccountInfo account = null;
        int size = mList.size();
        if (size > 0) {
            for (AccountInfo ai : mList) {
                if (ai.getId() == id) {
                    account = ai;
                    break;
                }
            }
        }
        return account;
    }

    private void removeFromAccountList(AccountInfo account) {
        if (account != null) {
            long id = account.getId();
            mList.remove(account);
            deleteDB(id);
        }
    }

    public void updateUser(User newUser) {
        // Changes the active account's user and rewrites the preferences, then updates the listed
        // account with the same id and stores it again.
        if (mActive != null && newUser != null) {
            mActive.setUser(newUser);
            saveActiveAccount();
            updateInList(newUser);
        }
    }

    private void updateInList(User user) {
        if (user != null) {
            long id = Integer.parseInt(user.id);
            AccountInfo account = findAccount(id);
            if (account != null) {
                account.setUser(user);
                saveDB(account);
            }
        }
    }

    private void insertOrReplaceInList(AccountInfo account) {
        if (account != null) {
            int index = -1;
            int size = mList.size();
            if (size > 0) {
                // The scan does not stop early, so with duplicate ids the last match is replaced;
                // e.g. for ids [5, 9], an account with id 9 replaces index 1, while id 7 is
                // appended at index 2.
                for (int i = 0; i < size; i++) {
                    AccountInfo ai = mList.get(i);
                    if (ai.getId() == account.getId()) {
                        index = i;
                    }
                }
            }
            if (index >= 0) {
                synchronized (mLock) {
                    mList.set(index, account);
                }
            } else {
                synchronized (mLock) {
                    mList.add(account);
                }
            }
            // Stored in both cases; the store turns the account into JSON only when the queued
            // task runs.
            saveDB(account);
        }
    }

    private void loadDB() {
        Callable<List<AccountInfo>> task = new Callable<List<AccountInfo>>() {
            @Override
            public List<AccountInfo> call() throws Exception {
                return mStore.getAll();
            }
        };
        TaskCallback<List<AccountInfo>> callback = new SimpleTaskCallback<List<AccountInfo>>() {
            @Override
            public void onTaskSuccess(List<AccountInfo> list, Bundle extras) {
                // A non-empty stored list replaces whatever mList holds at that moment; a null or
                // empty result leaves it as it is.
                if (list != null && list.size() > 0) {
                    mList.clear();
                    mList.addAll(list);
                }
                // Marked initialized even when the store returned nothing.
                mInitialized = true;
            }

            // Failure leaves mInitialized false.
            @Override
            public void onTaskFailure(Throwable e, Bundle extras) {

            }
        };
        getApp().getTaskController().add(task, callback, this);
    }

    private void clearDB() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mStore.clear();
            }
        };
        getApp().getTaskController().add(runnable, this);
    }

    private void deleteDB(final long id) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The store is keyed by the id as a string.
                mStore.remove(String.valueOf(id));
            }
        };
        getApp().getTaskController().add(runnable, this);
    }

    private void saveDB(final AccountInfo account) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Serialization happens here, so changes made to the account after queuing but
                // before this runs are included.
                mStore.put(account);
            }
        };
        getApp().getTaskController().add(runnable, this);
    }

    private void dispatchLogin(AccountInfo account) {
        // Each dispatch method posts an AccountEvent of one type, carrying the account, on the
        // default bus.
        Bus.getDefault().post(new AccountEvent(AccountEvent.Type.LOGIN, account));
    }

    private void dispatchLogout(AccountInfo account) {
        Bus.getDefault().post(new AccountEvent(AccountEvent.Type.LOGOUT, account));
    }

    private void dispatchAdded(AccountInfo account) {
        Bus.getDefault().post(new AccountEvent(AccountEvent.Type.ADDED, account));
    }

    private void dispatchRemoved(AccountInfo account) {
        Bus.getDefault().post(new AccountEvent(AccountEvent.Type.REMOVED, account));
    }

    private OAuthToken readActiveSession() {
        String s = getSpString(R.string.sp_key_active_session);
        // A missing or empty preference gives null; otherwise the string is parsed with Gson.
        return StringUtils.isEmpty(s) ? null : MiscUtils.getGson().fromJson(s, OAuthToken.class);
    }

    private User readActiveUser() {
        String s = getSpString(R.string.sp_key_active_user);
        return StringUtils.isEmpty(s) ? null : MiscUtils.getGson().fromJson(s, User.class);
    }

    private AccountInfo readActiveAccount() {
        OAuthToken session = readActiveSession();
        User user = readActiveUser();
        // Both parts and an access token are required; otherwise the stored preferences are wiped.
        // The uid is not checked here, so isLogin can still be false for the returned account.
        if (user == null || session == null || session.accessToken == null) {
            clearActiveAccount();
            return null;
        }

        AccountInfo account = new AccountInfo(session, user);
        return account;
    }

    private void saveActiveAccount() {
        if (mActive != null) {
            // Assumes the active account has both a user and a token; apply writes the change
            // asynchronously.
            SharedPreferences.Editor editor = mSp.edit();
            editor.putString(getString(R.string.sp_key_active_user),
                    mActive.getUser().toJson());
            editor.putString(getString(R.string.sp_key_active_session),
                    mActive.getToken().toJson());
            editor.apply();
        }
    }

    private void clearActiveAccount() {
        // Clears the field and both preference keys together so memory and storage agree.
        mActive = null;
        SharedPreferences.Editor editor = mSp.edit();
        editor.remove(getString(R.string.sp_key_active_user));
        editor.remove(getString(R.string.sp_key_active_session));
        editor.apply();
    }

    private String getSpString(int keyResId) {
        return getSpString(keyResId, null);
    }

    private String getSpString(int keyResId, String defValue) {
        // Preference keys come from string resources.
        String key = getString(keyResId);
        String value = mSp.getString(key, defValue);
        return value;
    }

    private String getString(int resId) {
        return mApp.getString(resId);
    }

    public static boolean isSessionInvalid(OAuthToken session) {
        // True for null, a negative userId or a missing access token; e.g. userId -1 is invalid,
        // while userId 0 with a token is valid.
        if (session == null) {
            return true;
        }
        return session.userId < 0 || session.accessToken == null;
    }
}
