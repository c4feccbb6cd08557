/*
 * Lists what a magazine profile screen needs. There is a purchase-path switch, and suspending
 * calls that open the reader or a story or fetch recommendations and the table of contents. A set
 * of tracking calls covers table-of-contents, category, checkout, profile, card, access-bundle and
 * purchase clicks.
 */
package c.i.b.c.b.b

import c.i.b.c.a.r.m.d.Recommendation
import c.i.b.c.a.r.m.d.Subscription
import c.i.b.c.b.c.IssueTocInformation
import c.i.b.c.c.g.a.RecommendationItem
import c.i.b.c.c.g.b.PurchaseMode

interface MagazineProfileInteractor {
  fun shouldHandleGooglePurchase(): Boolean
  suspend fun openStoryById(storyId: Int, issueId: Int)
  suspend fun openReader(issueId: Int, publicationId: Int, isCheckout: Boolean)
  /**
   * Returns a nullable list, so callers handle both null and empty.
   */
  suspend fun getRecommendations(publicationId: Int): List<Recommendation>?
  suspend fun getIssueTocInformationList(publicationId: Int): IssueTocInformation?
  fun trackOpenTocListClickEvent(issueId: Int, publicationId: Int)
  /**
   * Unlike the other tracking calls, this one takes its ids as strings.
   */
  fun trackOnOpenCategoryClick(issueId: String, publicationId: String)
  fun trackClickCheckout(publicationId: Int, issueId: Int, publicationName: String)
  fun trackOpenIssueMoreInfoEvent(issueId: Int, publicationId: Int)
  fun trackOpenIssueProfileEvent(issueId: Int, publicationId: Int, publicationName: String, sourceScreen: String)
  fun trackClickIssueProfileCard(
    publicationId: Int, issueId: Int, cardPosition: Int, listName: String, sourceScreen: String, articleId: Int?
  )
  fun trackClickAycrAccessBundle(
    productId: Int, publicationId: Int, publicationName: String, isFreeTrial: Boolean, sourceScreen: String
  )
  /**
   * subscription and bannerCampaignId may be null, and purchaseMode is either SINGLE_ISSUE or
   * SUBSCRIPTION.
   */
  fun trackClickPurchase(
    issueId: Int, publicationId: Int, productType: Int, publicationName: String, subscription: Subscription?,
    frequency: String, purchaseMode: PurchaseMode, bannerCampaignId: String?, sourceScreen: String
  )
  fun trackShowRecommendActionEventYusp(recommendations: List<RecommendationItem>)
}
