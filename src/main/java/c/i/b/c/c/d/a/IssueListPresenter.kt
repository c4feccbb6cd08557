/*
 * Loads one category's issues for a list view. start stores the category id and loads. load can be
 * called again to retry. It maps each SDK issue to an IssueItem off the main thread and reports
 * either the list or an error string resource.
 */
package c.i.b.c.c.d.a

import c.i.b.c.c.e.g.BasePresenter
import c.i.b.c.c.e.g.inBackground
import c.i.b.c.c.g.a.IssueItem
import c.i.b.c.c.g.a.toIssueItem
import com.audiencemedia.app316.R
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.NoNetworkException
import kotlinx.coroutines.launch
import javax.inject.Inject

interface IssueListView {
  fun showIssues(issues: List<IssueItem>)
  fun showError(messageResId: Int)
}

class IssueListPresenter @Inject constructor(private val view: IssueListView) : BasePresenter() {
  /**
   * Empty until start runs. Calling load before start makes toInt() throw, which reaches the view
   * as unexpected_error.
   */
  private var categoryId = ""

  fun getPublicationListIdentifier() = categoryId

  fun start(categoryId: String) {
    this.categoryId = categoryId
    load()
  }

  fun load() {
    scope.launch {
      inBackground { CalnovoSdk.getCategoryIssues(categoryId.toInt()).map { it.toIssueItem() } }.onSuccess(view::showIssues)
        .onFailure { view.showError(if (it is NoNetworkException) R.string.network_error else R.string.unexpected_error) }
    }
  }
}
