/*
 * Callbacks through which IssueProfilePresenter pushes issue details, offers, stories,
 * recommendations and messages to the screen. Null stories or recommendations mean that fetch
 * produced nothing.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import c.i.b.c.a.r.m.d.Subscription
import c.i.b.c.c.g.a.RecommendationItem
import com.calnovo.sdk.Story

interface IssueProfileView {
  fun showIssue(publicationName: String, categoryName: String, issueName: String, price: String, canRead: Boolean, canBorrow: Boolean)
  fun showOffers(subscriptions: List<Subscription>, accessBundleName: String?)
  fun showDescription(description: String)
  fun showToc(stories: List<Story>?, hasMore: Boolean)
  fun showRecommendations(recommendations: List<RecommendationItem>?)
  fun showMessage(message: String)
}
