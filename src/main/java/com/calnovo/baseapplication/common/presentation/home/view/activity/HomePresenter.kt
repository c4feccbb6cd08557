package com.calnovo.baseapplication.common.presentation.home.view.activity

import android.app.Activity
import android.content.Context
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
import kotlinx.coroutines.launch
import javax.inject.Inject

class HomePresenter @Inject constructor(private val view: HomeView, private val activity: Activity) : BasePresenter() {
  private val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  private val connectionListener = object : ConnectivityManager.NetworkCallback() {
    private var lost = false

    override fun onLost(network: Network) {
      lost = true
    }

    override fun onAvailable(network: Network) {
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
      val held = inBackground { CalnovoSdk.getIssueAccess(issueId) != null }.getOrDefault(false)
      if (held && (pageIndex != null || articleIndex != null)) view.openReader(issueId, articleIndex ?: -1, pageIndex, publicationId)
      else IssueProfileActivity.open(activity, publicationId, issueId, sourceScreen.orEmpty())
    }
  }

  fun openFeaturedArticle(issueId: Int, articleId: Int) {
    if (isUserLogged()) return view.openReader(issueId, articleId, null, null)
    scope.launch {
      inBackground { CalnovoSdk.getIssue(issueId) }.onSuccess { issue ->
        SignInActivity.start(activity, 1002, FeaturedArticleInformation(issueId, issue.publicationId, articleId,
          issue.stories.find { it.id == articleId }?.title.orEmpty()))
      }.onFailure { view.showUnexpectedError() }
    }
  }

  fun openIssueDetail(article: FeaturedArticleInformation, sourceScreen: String) =
    IssueProfileActivity.open(activity, article.publicationId, article.issueId, sourceScreen)
}
