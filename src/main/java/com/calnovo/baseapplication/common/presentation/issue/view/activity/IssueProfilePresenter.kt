/*
 * Drives the issue profile screen. start stores the ids and loads the publication, category,
 * issue, access state and subscription offers. Only if that load succeeds does it, in order, start
 * any preselected subscription purchase, track the open, and fetch a table-of-contents preview and
 * recommendations. The loaded fields are shared by every handler below. buy, subscribe and
 * buyAccessBundle read publication directly, so they rely on start having loaded it, while
 * openCategory and showMoreInfo check isInitialized. Each successful purchase or checkout calls
 * load again so the view shows the new access, and every failure goes through showError.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.app.Activity
import c.i.b.c.a.r.m.d.Subscription
import c.i.b.c.b.b.MagazineProfileInteractor
import c.i.b.c.b.c.IssueTocInformation
import c.i.b.c.b.d.c.NewsstandsDatabaseRepository
import c.i.b.c.b.d.q.NewsstandsApiRepository
import c.i.b.c.c.e.g.BasePresenter
import c.i.b.c.c.e.g.attempt
import c.i.b.c.c.e.g.inBackground
import c.i.b.c.c.e.h.CommonUtils
import c.i.b.c.c.g.a.RecommendationItem
import c.i.b.c.c.g.b.PurchaseMode
import com.audiencemedia.app316.R
import com.calnovo.billing.GooglePlayBilling
import com.calnovo.sdk.CalnovoApiException
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.Category
import com.calnovo.sdk.Issue
import com.calnovo.sdk.IssueAccess
import com.calnovo.sdk.NoNetworkException
import com.calnovo.sdk.Publication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * Number of stories in the preview. With 5 stories the view gets the first 2 and hasMore true;
 * with 2 stories it gets both and hasMore false.
 */
private const val TOC_PREVIEW = 2
/**
 * Product type reported to purchase tracking for a single-issue buy, where subscribe reports
 * subscription.product.type instead.
 */
private const val SINGLE_ISSUE_PRODUCT_TYPE = 1

class IssueProfilePresenter @Inject constructor(
  private val view: IssueProfileView,
  private val activity: Activity,
  private val interactor: MagazineProfileInteractor,
  private val newsstandsDatabaseRepository: NewsstandsDatabaseRepository,
  private val newsstandsApiRepository: NewsstandsApiRepository
) : BasePresenter() {
  private var publicationId = 0
  private var issueId = 0
  private var sourceScreen = ""
  /**
   * Read from the current newsstand in load; checkout and the lendable-issues lookup use it.
   */
  private var newsstandId = 0
  private lateinit var publication: Publication
  private lateinit var category: Category
  private lateinit var issue: Issue
  /**
   * Null means the user has no access to this issue. A non-null value is what the view receives as
   * canRead, and CHECKOUT is passed on to the reader.
   */
  private var access: IssueAccess? = null
  /**
   * True only when there is no access, an account is signed in, and the issue is in the
   * newsstand's lendable list.
   */
  private var canBorrow = false
  private var subscriptions = emptyList<Subscription>()
  private var toc: IssueTocInformation? = null
  private var recommendations = emptyList<RecommendationItem>()

  /**
   * subscriptionId lets the caller start a subscription purchase straight away. An id that matches
   * none of the loaded offers starts no purchase.
   */
  fun start(publicationId: Int, issueId: Int, sourceScreen: String, subscriptionId: Int) {
    this.publicationId = publicationId
    this.issueId = issueId
    this.sourceScreen = sourceScreen
    scope.launch {
      // showError has already reported the failure, so nothing else runs after a failed load.
      if (!load()) return@launch
      subscriptions.find { it.id == subscriptionId }?.let(::subscribe)
      interactor.trackOpenIssueProfileEvent(issueId, publicationId, publication.name, sourceScreen)
      // The table of contents is kept only if it belongs to this issue. A failed fetch, or one for
      // another issue, leaves toc null, and the view then gets null stories and hasMore false.
      toc = attempt { interactor.getIssueTocInformationList(publicationId) }.getOrNull()?.takeIf { it.issueId == issueId }
      view.showToc(toc?.stories?.take(TOC_PREVIEW), (toc?.stories?.size ?: 0) > TOC_PREVIEW)
      // If the recommendations fetch fails, the view receives null while the stored list becomes
      // empty. openRecommendation positions therefore index an empty list, and no tracking event
      // is sent.
      val recommended = attempt { interactor.getRecommendations(publicationId) }.getOrNull()
        ?.map { RecommendationItem(it.publicationId, it.publicationName, it.issueId) }
      recommendations = recommended.orEmpty()
      view.showRecommendations(recommended)
      if (recommendations.isNotEmpty()) interactor.trackShowRecommendActionEventYusp(recommendations)
    }
  }

  /**
   * Repository calls run first, then the SDK calls on the IO dispatcher. The order matters: the
   * category needs publication.categoryId, and canBorrow reads access and newsstandId set earlier.
   * The function returns true only if every call succeeds, and then pushes the issue and offers to
   * the view. On failure it shows the error and returns false. Purchases and checkout reuse it as
   * a refresh.
   */
  private suspend fun load(): Boolean = attempt {
    newsstandId = newsstandsDatabaseRepository.getCurrentNewsstand().id
    subscriptions = newsstandsApiRepository.getSubscriptions(publicationId)
    withContext(Dispatchers.IO) {
      publication = CalnovoSdk.getPublication(publicationId)
      category = CalnovoSdk.getCategory(publication.categoryId)
      issue = CalnovoSdk.getIssue(issueId)
      access = CalnovoSdk.getIssueAccess(issueId)
      // Short-circuit evaluation means getLendableIssues is called only when there is no access
      // and an account is signed in.
      canBorrow = access == null && CalnovoSdk.signedInAccount != null && issueId in CalnovoSdk.getLendableIssues(newsstandId)
    }
  }.onSuccess {
    view.showIssue(publication.name, category.name, issue.name, issue.price, access != null, canBorrow)
    view.showOffers(subscriptions, publication.accessBundle?.name)
  }.onFailure(::showError).isSuccess

  fun read() {
    scope.launch {
      // The reader is told whether access comes from a checkout, not from a purchase.
      attempt { interactor.openReader(issueId, publicationId, access == IssueAccess.CHECKOUT) }.onFailure(::showError)
    }
  }

  fun buy() {
    interactor.trackClickPurchase(issueId, publicationId, SINGLE_ISSUE_PRODUCT_TYPE, publication.name, null, "",
      PurchaseMode.SINGLE_ISSUE, null, sourceScreen)
    purchase(issueId)
  }

  fun subscribe(subscription: Subscription) {
    interactor.trackClickPurchase(issueId, publicationId, subscription.product.type, publication.name, subscription,
      subscription.renewalFrequency, PurchaseMode.SUBSCRIPTION, null, sourceScreen)
    purchase(subscription.id)
  }

  fun buyAccessBundle() {
    // Does nothing when the publication has no access bundle.
    val bundle = publication.accessBundle ?: return
    interactor.trackClickAycrAccessBundle(bundle.id, publicationId, publication.name, bundle.freeTrial, sourceScreen)
    purchase(bundle.id)
  }

  /**
   * The interactor decides whether the product goes through GooglePlayBilling or the SDK. A true
   * result reloads the screen so access and offers update. False shows a not-completed message. An
   * exception goes to showError.
   */
  private fun purchase(productId: Int) {
    scope.launch {
      inBackground {
        if (interactor.shouldHandleGooglePurchase()) GooglePlayBilling.purchase(productId) else CalnovoSdk.purchase(productId)
      }.onSuccess { paid ->
        if (paid) load() else view.showMessage(activity.getString(R.string.issue_profile_purchase_not_completed))
      }.onFailure(::showError)
    }
  }

  fun addToLibrary() {
    interactor.trackClickCheckout(publicationId, issueId, publication.name)
    scope.launch {
      // After a successful checkout, reload so access becomes CHECKOUT and the read option
      // appears.
      inBackground { CalnovoSdk.checkout(newsstandId, issueId) }.onSuccess { load() }.onFailure(::showError)
    }
  }

  fun openCategory() {
    // category exists only after a successful load, so taps before that are ignored.
    if (!::category.isInitialized) return
    interactor.trackOnOpenCategoryClick(issueId.toString(), publicationId.toString())
    IssueListActivity.openCategory(activity, category.id, category.name)
  }

  fun showMoreInfo() {
    if (!::issue.isInitialized) return
    interactor.trackOpenIssueMoreInfoEvent(issueId, publicationId)
    view.showDescription(issue.description)
  }

  fun viewAllStories() {
    val toc = toc ?: return
    interactor.trackOpenTocListClickEvent(toc.issueId, publicationId)
    view.showToc(toc.stories, false)
  }

  /**
   * Positions index the full story list. This works for both the two-item preview and the full
   * list from viewAllStories, because the preview is a prefix of the full list.
   */
  fun openStory(position: Int) {
    val toc = toc ?: return
    val story = toc.stories[position]
    interactor.trackClickIssueProfileCard(publicationId, toc.issueId, position,
      activity.getString(R.string.an_value_issue_profile_list_type_articles), sourceScreen, story.id)
    scope.launch { attempt { interactor.openStoryById(story.id, toc.issueId) }.onFailure(::showError) }
  }

  fun openRecommendation(position: Int) {
    // position must be within the stored recommendations, which match the list last shown.
    val item = recommendations[position]
    interactor.trackClickIssueProfileCard(item.publicationId, item.issueId, position,
      activity.getString(R.string.an_value_list_name_recommended), sourceScreen, null)
    IssueProfileActivity.open(activity, item.publicationId, item.issueId, activity.getString(R.string.an_issue_profile))
  }

  /**
   * Offline errors get the network message, API errors are looked up by their error code and
   * description, and anything else gets a generic message.
   */
  private fun showError(error: Throwable) = view.showMessage(when (error) {
    is NoNetworkException -> activity.getString(R.string.network_error)
    is CalnovoApiException -> CommonUtils.getErrorFromResource(activity, error.errorCode, error.errorDescription)
    else -> activity.getString(R.string.unexpected_error)
  })
}
