/*
 * Sets up the recent-search suggestions provider from RecentSearchHelper's authority and mode.
 * setupSuggestions must run before the superclass onCreate, which rejects a provider that has not
 * been set up.
 */
package com.calnovo.baseapplication.common.data.search;

import android.content.SearchRecentSuggestionsProvider;

public class RecentSearchProvider extends SearchRecentSuggestionsProvider {
  @Override public boolean onCreate() {
    RecentSearchHelper helper = new RecentSearchHelper(getContext());
    setupSuggestions(helper.getRecentSearchAuthority(), helper.getRecentSearchMode());
    return super.onCreate();
  }
}
