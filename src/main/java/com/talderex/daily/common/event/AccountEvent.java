/*
 * Pairs one kind of account change with the account it concerns.
 */
package com.talderex.daily.common.event;

import com.talderex.daily.account.AccountInfo;

public class AccountEvent {

    public enum Type {
        LOGIN,
        LOGOUT,
        ADDED,
        REMOVED
    }

    private Type mType;

    /**
     * Public and not final, so other code may replace the account after construction;
     * getAccountInfo returns whatever is stored at that moment.
     */
    public AccountInfo mAccountInfo;

    public AccountEvent(Type type, AccountInfo info) {
        this.mType = type;
        this.mAccountInfo = info;
    }

    public Type getType() {
        return mType;
    }

    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    @Override
    public String toString() {
        // Logs show the label AccountChangeEvent, not this class's name.
        final StringBuilder sb = new StringBuilder("AccountChangeEvent{");
        sb.append("mType=").append(mType);
        sb.append(", mAccountInfo=").append(mAccountInfo);
        sb.append('}');
        return sb.toString();
    }
}
