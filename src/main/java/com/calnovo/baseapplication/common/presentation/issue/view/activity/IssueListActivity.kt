/*
 * Base screen for a list of issues identified by a string. onCreate builds the Dagger component,
 * sets up the toolbar and list, and then starts the subclass's presenter with the list identifier
 * from the intent. The presenter calls back through showIssues and showError. Taps are tracked
 * through the subclass and open the issue profile. openCategory is the entry point that launches
 * the category subclass.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import c.i.b.c.c.d.a.IssueListPresenter
import c.i.b.c.c.d.a.IssueListView
import c.i.b.c.c.e.d.a.DaggerIssueListComponent
import c.i.b.c.c.e.d.a.IssueListComponent
import c.i.b.c.c.e.d.b.IssueListModule
import c.i.b.c.c.g.a.IssueItem
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.category.view.activity.CategoryIssueListActivity
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.common.presentation.extensions.makeSnackbar
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_issue_list.*

abstract class IssueListActivity : BaseActivity(), IssueListView {
  // Assigned in initializeInjector, which onCreate calls before anything reads it.
  lateinit var component: IssueListComponent

  // Called during onCreate for the start and click handling, so a subclass must be able to return
  // its presenter once initializeInjector has run.
  abstract override fun getPresenter(): IssueListPresenter

  abstract fun trackClick(issue: IssueItem, categoryId: String, position: Int, name: String)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Runs before the layout and before the presenter is used, so the injected state is ready for
    // the start call below.
    initializeInjector()
    setContentView(R.layout.activity_issue_list)
    val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
    toolbar.setupWithActivity(this)
    toolbar.showBackButton(true)
    toolbar.setToolbarTitle(title)
    // The ListView shows this view while its adapter is absent or empty, which covers the time
    // before the first result.
    issue_list.emptyView = issue_list_empty
    issue_list.setOnItemClickListener { parent, _, position, _ ->
      val issue = parent.getItemAtPosition(position) as IssueItem
      // Tracks with the presenter's list identifier, the tapped position and the screen title
      // before opening the profile.
      trackClick(issue, getPresenter().getPublicationListIdentifier(), position, title)
      IssueProfileActivity.open(this, issue.publicationId, issue.issueId, getString(R.string.an_category_list))
    }
    // A missing extra starts the presenter with "".
    getPresenter().start(intent.getStringExtra(EXTRA_LIST_IDENTIFIER).orEmpty())
    trackScreen()
  }

  // Open so that subclasses can build a different component. An override must still assign
  // component.
  open fun initializeInjector() {
    component = DaggerIssueListComponent.builder()
      .applicationComponent(applicationComponent)
      .activityModule(activityModule)
      .issueListModule(IssueListModule(this))
      .build()
  }

  open fun trackScreen(vararg other: String) = Unit

  override fun showIssues(issues: List<IssueItem>) {
    // Each call replaces the adapter, so the list always shows the latest result in full.
    issue_list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, issues)
  }

  override fun showError(messageResId: Int) {
    // The snackbar stays until dismissed, and Retry asks the presenter to load again. Nothing is
    // shown when makeSnackbar yields null.
    makeSnackbar(getString(messageResId), Snackbar.LENGTH_INDEFINITE, resources.getInteger(R.integer.snackbar_max_lines),
      getString(R.string.retry)) { getPresenter().load() }?.show()
  }

  companion object {
    private const val EXTRA_LIST_IDENTIFIER = "list_identifier"
    private const val EXTRA_TITLE = "title"

    fun openCategory(context: Context, categoryId: Int, name: String) {
      // The category id becomes the string list identifier that onCreate passes to the presenter.
      context.startActivity(Intent(context, CategoryIssueListActivity::class.java)
        .putExtra(EXTRA_LIST_IDENTIFIER, categoryId.toString())
        .putExtra(EXTRA_TITLE, name))
    }
  }
}
