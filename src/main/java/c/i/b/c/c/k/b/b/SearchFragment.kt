/*
 * Shows search results in a plain ListView. performSearch runs the SDK search off the main thread,
 * stores the mapped IssueItems in results and rebuilds the adapter. A click opens the issue
 * profile at that position. Once the view exists, the fragment shows the current results and tells
 * a HomeNavigator host that it has loaded.
 */
package c.i.b.c.c.k.b.b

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
import c.i.b.c.c.h.HomeNavigator
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueProfileActivity
import com.calnovo.sdk.CalnovoSdk
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SearchFragment : Fragment() {
  private val scope = MainScope()
  /**
   * showResults keeps this list in step with the adapter, so click positions index the list on
   * screen.
   */
  private var results = emptyList<IssueItem>()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    ListView(inflater.context).apply {
      setOnItemClickListener { _, _, position, _ ->
        val issue = results[position]
        IssueProfileActivity.open(context, issue.publicationId, issue.issueId, getString(R.string.an_search))
      }
    }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    showResults()
    (activity as? HomeNavigator)?.onSearchFragmentLoaded()
  }

  override fun onDestroy() {
    scope.cancel()
    super.onDestroy()
  }

  fun performSearch(query: String?) {
    scope.launch {
      // A null query searches with an empty string. On failure nothing changes and the previous
      // results stay.
      inBackground { CalnovoSdk.search(query.orEmpty()).map { it.toIssueItem() } }.onSuccess {
        results = it
        showResults()
      }
    }
  }

  private fun showResults() {
    (view as? ListView)?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, results)
  }
}
