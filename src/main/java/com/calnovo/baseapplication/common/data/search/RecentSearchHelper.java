/*
 * Supplies the settings for recent-search suggestions and clears the stored search history.
 * clearRecentSearchHistory builds a SearchRecentSuggestions from the authority string resource and
 * the mode that the two getters return, then wipes its history.
 */
package com.calnovo.baseapplication.common.data.search;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

import com.audiencemedia.app316.R;

public class RecentSearchHelper implements c.i.b.c.b.d.l.RecentSearchRepository {
    private Context context;

    public RecentSearchHelper(Context context) {
        this.context = context;
    }

    @Override public void clearRecentSearchHistory() {
        SearchRecentSuggestions recentSuggestions = new SearchRecentSuggestions(context,
            getRecentSearchAuthority(), getRecentSearchMode());
        recentSuggestions.clearHistory();
    }

    @Override public String getRecentSearchAuthority() {
        return context.getString(R.string.search_authority);
    }

    @Override public int getRecentSearchMode() {
        // Queries-only mode stores just the query text for each suggestion, with no second display
        // line.
        return SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;
    }
}
