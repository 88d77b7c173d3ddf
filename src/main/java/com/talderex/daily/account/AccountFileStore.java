/*
 * Implements the account store interface without storing anything. Each single put and remove, and
 * clear, returns false; get and getAll return null; and both collection methods return zero. The
 * context is kept but never read.
 */
package com.talderex.daily.account;

import android.content.Context;

import java.util.Collection;
import java.util.List;

public class AccountFileStore implements IAccountStore {
    public static final String TAG = AccountFileStore.class.getSimpleName();
    private Context mContext;

    public AccountFileStore(Context context) {
        mContext = context;

    }

    @Override
    public boolean put(AccountInfo accountInfo) {
        return false;
    }

    @Override
    public AccountInfo get(String s) {
        return null;
    }

    @Override
    public boolean remove(String s) {
        return false;
    }

    @Override
    public List<AccountInfo> getAll() {
        return null;
    }

    @Override
    public int put(Collection<AccountInfo> accountInfos) {
        return 0;
    }

    @Override
    public int remove(Collection<AccountInfo> accountInfos) {
        return 0;
    }

    @Override
    public boolean clear() {
        return false;
    }
}
