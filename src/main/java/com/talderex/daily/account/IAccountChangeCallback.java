/*
 * Declares callbacks for an account being logged in, logged out, added or removed.
 */
package com.talderex.daily.account;

public interface IAccountChangeCallback {
    void onAccountLogin(AccountInfo account);

    void onAccountLogout(AccountInfo account);

    void onAccountAdded(AccountInfo account);

    void onAccountRemoved(AccountInfo account);
}
