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
        String authority = context.getString(R.string.search_authority);
        // Authority and mode must match what getRecentSearchAuthority and getRecentSearchMode
        // report, or the cleared history is not the one being recorded.
        SearchRecentSuggestions recentSuggestions = new SearchRecentSuggestions(context, authority,
            SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
        recentSuggestions.clearHistory();
    }

    @Override public String getRecentSearchAuthority() {
        return context.getString(R.string.search_authority);
    }

    /**
     * Keep it in step with the mode used when clearing.
     */
    @Override public int getRecentSearchMode() {
        return SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;
    }
}
