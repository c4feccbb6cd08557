/*
 * Issue list for a single store category, reusing IssueListActivity but injecting its own
 * IssueListPresenter and sending category-specific analytics. trackScreen reports the shop
 * category list screen keyed by the presenter's publication-list identifier. trackClick reports a
 * tapped issue card with the category id, issue id and card position.
 */
package com.calnovo.baseapplication.common.presentation.category.view.activity;

import c.i.b.c.c.g.a.IssueItem;

import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueListActivity;
import com.audiencemedia.app316.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class CategoryIssueListActivity extends IssueListActivity {


    @Inject c.i.b.c.c.d.a.IssueListPresenter issueListPresenter;

    /**
     * Runs the parent's injection first, then injects this subclass's own presenter field through
     * the same component.
     */
    @Override public void initializeInjector() {
        super.initializeInjector();
        getComponent().inject(this);
    }

    @Override public void trackScreen(String... other) {
        Map<String, String> storeCategoryParams = new HashMap<>();
        storeCategoryParams.put(getString(R.string.an_param_category_id), getPresenter().getPublicationListIdentifier());
        com.calnovo.analytics.AnalyticsTracker.trackScreen(
            getString(R.string.an_shop),
            getString(R.string.an_category_list),
            storeCategoryParams);
    }

    /**
     * The name argument is not included in the tracked parameters.
     */
    @Override public void trackClick(IssueItem issue, String categoryId, int position, String name) {
        Map<String, String> clickParams = new HashMap<>();
        clickParams.put(getString(R.string.an_param_category_id), categoryId);
        // Numbers are sent as strings; for example, position 3 becomes "3".
        clickParams.put(getString(R.string.an_param_issue_id), String.valueOf(issue.getIssueId()));
        clickParams.put(getString(R.string.an_param_category_clicked_card_position),
            String.valueOf(position));
        com.calnovo.analytics.AnalyticsTracker.trackAction(
            getString(R.string.an_click_category_issue_card), clickParams);
    }

    @Override public c.i.b.c.c.d.a.IssueListPresenter getPresenter() {
        return issueListPresenter;
    }
}
