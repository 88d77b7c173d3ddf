/*
 * Carries an updated User from com.talderex.api.model, a different package from the
 * daily.api.model types the other events use.
 */
package com.talderex.daily.common.event;

import com.talderex.api.model.User;

public class UserUpdateEvent implements IEvent{

    private User mUser;

    public UserUpdateEvent(User user) {
        this.mUser = user;
    }

    public User getUser() {
        return mUser;
    }

    @Override
    public String toString() {
        // The user part comes from User's own toString.
        final StringBuilder sb = new StringBuilder("UserUpdateEvent{");
        sb.append("mUser=").append(mUser);
        sb.append('}');
        return sb.toString();
    }
}
