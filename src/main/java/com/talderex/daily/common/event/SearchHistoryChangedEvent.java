/*
 * Carries the query string tied to a search history change, stored as given.
 */
package com.talderex.daily.common.event;

public class SearchHistoryChangedEvent implements IEvent {
    private String query;

    public SearchHistoryChangedEvent(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
