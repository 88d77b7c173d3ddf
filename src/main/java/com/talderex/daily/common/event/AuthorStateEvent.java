/*
 * Wraps one DailyAuthor whose state changed, stored as given and returned unchanged by getAuthor.
 */
package com.talderex.daily.common.event;

import com.talderex.daily.api.model.DailyAuthor;

public class AuthorStateEvent implements IEvent {

    private DailyAuthor mAuthor;

    public AuthorStateEvent(DailyAuthor author) {
        mAuthor = author;
    }

    public DailyAuthor getAuthor() {
        return mAuthor;
    }

    @Override
    public String toString() {
        // The author part comes from DailyAuthor's own toString.
        return "AuthorStateEvent{" +
                "mAuthor=" + mAuthor +
                '}';
    }
}
