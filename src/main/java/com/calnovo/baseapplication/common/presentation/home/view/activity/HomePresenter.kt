/*
 * Presenter for the home screen. It reloads all tabs after connectivity returns, reports session
 * start to analytics and decides how to open issues and featured articles. That choice is the
 * sign-in screen, the reader or the issue profile, based on sign-in state and issue access fetched
 * in the background. registerServices and unregisterServices must be called in pairs around the
 * screen's lifetime, because ConnectivityManager rejects unregistering a callback that is not
 * registered.
 */
package com.calnovo.baseapplication.common.presentation.home.view.activity

import android.app.Activity
import android.content.Context
import android.database.DataSetObserver
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import c.i.b.c.c.c.b.c.SignInActivity
import c.i.b.c.c.e.g.BasePresenter
import c.i.b.c.c.e.g.inBackground
import com.audiencemedia.app316.R
import com.calnovo.analytics.Analytics
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueProfileActivity
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.coroutines.launch
import javax.inject.Inject

class HomePresenter @Inject constructor(private val view: HomeView, private val activity: Activity) : BasePresenter() {
  private val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  private val connectionListener = object : ConnectivityManager.NetworkCallback() {
    // Set by a loss, so that only a later availability reloads. The availability report that
    // follows registration, with no loss before it, leaves the tabs untouched.
    private var lost = false

    override fun onLost(network: Network) {
      lost = true
    }

    override fun onAvailable(network: Network) {
      // Reloading is done through the presenter's scope rather than directly on the callback's
      // thread.
      if (lost) scope.launch { view.reloadAllTabs() }
      lost = false
    }
  }

  fun isUserLogged() = CalnovoSdk.signedInAccount != null

  fun isLatestNewsIncluded() = activity.resources.getBoolean(R.bool.latest_news_included)

  fun registerServices() = connectivity.registerNetworkCallback(NetworkRequest.Builder().build(), connectionListener)

  fun unregisterServices() = connectivity.unregisterNetworkCallback(connectionListener)

  fun registerSessionStart() = Analytics.trackEvent(action = activity.getString(R.string.an_event_session_start))

  fun openMagazineProfileOrReader(publicationId: Int, issueId: Int, pageIndex: Int?, articleIndex: Int?, sourceScreen: String?) {
    scope.launch {
      // A failed lookup counts as not held, so errors fall through to the issue profile.
      val held = inBackground { CalnovoSdk.getIssueAccess(issueId) != null }.getOrDefault(false)
      // The reader opens only for an accessible issue with a page or an article given. For
      // example, access with pageIndex 3 and no article gives openReader(issueId, -1, 3,
      // publicationId). Without access, or with neither index, the profile opens with the source
      // screen or "".
      if (held && (pageIndex != null || articleIndex != null)) openReader(issueId, articleIndex ?: -1, pageIndex, publicationId)
      else IssueProfileActivity.open(activity, publicationId, issueId, sourceScreen.orEmpty())
    }
  }

  fun openFeaturedArticle(issueId: Int, articleId: Int) {
    scope.launch {
      // Issue and access are fetched together, so a failure of either shows the unexpected-error
      // view and nothing is opened.
      inBackground { CalnovoSdk.getIssue(issueId) to CalnovoSdk.getIssueAccess(issueId) }.onSuccess { (issue, access) ->
        val article = FeaturedArticleInformation(issueId, issue.publicationId, articleId,
          issue.stories.find { it.id == articleId }?.title.orEmpty())
        when {
          // Sign-in is checked first, so a signed-out user goes to sign-in with the article even
          // if access exists.
          !isUserLogged() -> SignInActivity.start(activity, 1002, article)
          access != null -> openReader(issueId, articleId, null, null)
          else -> openIssueDetail(article, activity.getString(R.string.an_value_open_issue_profile_source_screen_conversion_box))
        }
      }.onFailure { view.showUnexpectedError() }
    }
  }

  // Through the library tab: on a cold start, once the pager has made it.
  private fun openReader(issueId: Int, articleId: Int, pageIndex: Int?, publicationId: Int?) {
    // Assumes the home layout's view pager is backed by a HomePagerAdapter. The cast throws
    // otherwise.
    val tabs = activity.viewpager.adapter as HomePagerAdapter
    if (tabs.isCompleted) return view.openReader(issueId, articleId, pageIndex, publicationId)
    tabs.registerDataSetObserver(object : DataSetObserver() {
      override fun onChanged() {
        // Unregisters before opening, so later dataset changes don't open the reader again.
        tabs.unregisterDataSetObserver(this)
        view.openReader(issueId, articleId, pageIndex, publicationId)
      }
    })
  }

  fun openIssueDetail(article: FeaturedArticleInformation, sourceScreen: String) =
    IssueProfileActivity.open(activity, article.publicationId, article.issueId, sourceScreen)
}
