/*
 * Explore tab: a plain ListView filled asynchronously from the SDK. The fragment argument selects
 * the source. With latest news included, it shows the newest issue of each catalog publication.
 * Otherwise it shows the featured articles. Loading happens when the view is created and again
 * whenever onConnectionAvailable is called. Taps open the issue profile or ask the hosting
 * activity to open the article.
 */
package com.calnovo.baseapplication.common.presentation.explore.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import c.i.b.c.c.e.g.inBackground
import c.i.b.c.c.g.a.IssueItem
import c.i.b.c.c.g.a.toIssueItem
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.home.service.ConnectionAware
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueProfileActivity
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

private const val ARG_LATEST_NEWS_INCLUDED = "latest_news_included"

/**
 * Use this factory. onConnectionAvailable dereferences the arguments with !!, so an instance built
 * without it throws when loading.
 */
fun newInstanceOfExploreFragment(latestNewsIncluded: Boolean) = ExploreFragment().apply {
  arguments = Bundle().apply { putBoolean(ARG_LATEST_NEWS_INCLUDED, latestNewsIncluded) }
}

class ExploreFragment : Fragment(), ConnectionAware {
  private val scope = MainScope()
  /**
   * Kept in the same order as the adapter's labels, so a tapped position indexes straight into the
   * loaded objects.
   */
  private var entries = emptyList<Any>()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    ListView(inflater.context).apply {
      setOnItemClickListener { _, _, position, _ ->
        when (val entry = entries[position]) {
          is IssueItem -> IssueProfileActivity.open(context, entry.publicationId, entry.issueId, getString(R.string.an_explore))
          is FeaturedArticleInformation -> requireActivity().let {
            // Restarts the host's own activity class with SINGLE_TOP, so an instance already on
            // top receives the article extras as a new intent.
            it.startActivity(Intent(it, it.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
              .putExtra("ISSUE_ID", entry.issueId).putExtra("FEATURED_ARTICLE_ID", entry.articleId))
          }
        }
      }
    }

  /**
   * The first load happens here. Later reloads come only from onConnectionAvailable.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) = onConnectionAvailable()

  override fun onDestroy() {
    // Cancels any pending load so it cannot touch a destroyed fragment.
    scope.cancel()
    super.onDestroy()
  }

  override fun onConnectionAvailable() {
    scope.launch {
      inBackground {
        if (arguments!!.getBoolean(ARG_LATEST_NEWS_INCLUDED)) {
          // Uses the last issue each publication returns and skips publications with no issues, so
          // a catalog of five publications with two empty ones gives three rows.
          CalnovoSdk.catalog.publications.mapNotNull { CalnovoSdk.getIssues(it.id).lastOrNull()?.toIssueItem() }
        } else {
          CalnovoSdk.getFeaturedArticles()
        }
      }.onSuccess { loaded ->
        entries = loaded
        (view as? ListView)?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
          loaded.map { (it as? FeaturedArticleInformation)?.title ?: it.toString() })
      }
    }
  }
}
