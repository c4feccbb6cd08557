package com.calnovo.baseapplication.common.data.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Stores the saved search queries, under the authority and mode that RecentSearchHelper reports.
 */
public class RecentSearchProvider extends SearchRecentSuggestionsProvider {
    @Override public boolean onCreate() {
        RecentSearchHelper helper = new RecentSearchHelper(getContext());
        setupSuggestions(helper.getRecentSearchAuthority(), helper.getRecentSearchMode());
        return super.onCreate();
    }
}
