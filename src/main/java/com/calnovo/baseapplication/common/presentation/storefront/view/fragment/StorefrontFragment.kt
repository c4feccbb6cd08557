/*
 * Shows the storefront as a two-column grid of categories for the current newsstand, and opens the
 * issue list for a tapped category. refresh loads in a main-thread coroutine: it reads the
 * newsstand id, fetches categories through inBackground, and then either hides the message and
 * installs a fresh adapter or shows a network or generic error. It runs when the view is created
 * and again from the connectivity callback, so a failed load can recover. A subscription deep link
 * fetches the publication's subscriptions and its last listed issue, then lets the user pick a
 * subscription in a dialog.
 */
package com.calnovo.baseapplication.common.presentation.storefront.view.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import c.i.b.c.c.e.g.attempt
import c.i.b.c.c.e.g.inBackground
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.BaseApplication
import com.calnovo.baseapplication.common.presentation.category.view.adapter.CategoryAdapter
import com.calnovo.baseapplication.common.presentation.home.service.ConnectionAware
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueListActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueProfileActivity
import com.calnovo.common.presentation.extensions.hide
import com.calnovo.common.presentation.extensions.show
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.NoNetworkException
import kotlinx.android.synthetic.main.fragment_storefront.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class StorefrontFragment : Fragment(), ConnectionAware {
  /**
   * The scope outlives individual views: onDestroyView cancels only its children, so later refresh
   * calls can still launch in it.
   */
  private val scope = MainScope()
  /**
   * Resolved through the hosting activity on each use, so it must only be read while the fragment
   * is attached.
   */
  private val applicationComponent get() = (requireActivity().application as BaseApplication).applicationComponent

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.fragment_storefront, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    storefront_list.layoutManager = GridLayoutManager(context, 2)
    refresh()
  }

  override fun onDestroyView() {
    scope.coroutineContext.cancelChildren()
    super.onDestroyView()
  }

  override fun onConnectionAvailable() = refresh()

  fun refresh() {
    // The synthetic view references need a view, so a call made without one, such as a
    // connectivity callback after onDestroyView, is ignored.
    if (view == null) return
    val newsstands = applicationComponent.newsstandsDatabaseRepository()
    scope.launch {
      attempt {
        val newsstandId = newsstands.getCurrentNewsstand().id
        inBackground { CalnovoSdk.getCategories(newsstandId) }.getOrThrow()
      }.onSuccess { categories ->
        storefront_message.hide()
        storefront_list.adapter = CategoryAdapter(categories) {
          IssueListActivity.openCategory(requireContext(), it.id, it.name)
        }
      }.onFailure {
        // A NoNetworkException maps to the network message; every other failure, including one
        // from the newsstand lookup, shows the generic message.
        storefront_message.setText(if (it is NoNetworkException) R.string.network_error else R.string.unexpected_error)
        storefront_message.show()
      }
    }
  }

  fun onSubscriptionDeeplinkOpened(publicationId: Int) {
    scope.launch {
      attempt {
        // The subscriptions are fetched first and the issue lookup second, and their results form
        // a pair that onSuccess destructures.
        applicationComponent.newsstandsApiRepository().getSubscriptions(publicationId) to
          inBackground { CalnovoSdk.getIssues(publicationId).last().id }.getOrThrow()
      }.onSuccess { (subscriptions, issueId) ->
        AlertDialog.Builder(requireContext())
          .setItems(subscriptions.map { it.product.name }.toTypedArray()) { _, which ->
            IssueProfileActivity.open(requireContext(), publicationId, issueId,
              getString(R.string.an_shop), subscriptions[which].id)
          }.show()
      }
    }
  }
}
