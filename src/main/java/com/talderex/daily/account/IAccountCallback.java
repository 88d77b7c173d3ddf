/*
 * Declares four account lifecycle callbacks, each with a reason string.
 */
package com.talderex.daily.account;

public interface IAccountCallback {
    void onInit(String reason);

    void onLogin(String reason, String account);

    void onLogout(String reason);

    void onRemove(String reason);
}
