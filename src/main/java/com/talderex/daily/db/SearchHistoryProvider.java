/*
 * Registers the platform recent-search-suggestions provider under AUTHORITY, recording only query
 * text lines.
 */
package com.talderex.daily.db;

import android.content.SearchRecentSuggestionsProvider;

public class SearchHistoryProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.talderex.daily.SearchHistoryProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SearchHistoryProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

}
