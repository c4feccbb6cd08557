/*
 * Issue detail screen. onCreate injects the presenter, wires every button to it and starts it with
 * the ids from the intent. The presenter then fills the screen through showIssue, showOffers,
 * showDescription, showToc and showRecommendations. The dynamic sections are rows of buttons
 * rebuilt by fill, and a button's position is passed back to the presenter to pick the chosen
 * item. open is the launcher that writes the extras onCreate reads.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import c.i.b.c.a.r.m.d.Subscription
import c.i.b.c.c.e.d.a.DaggerIssueProfileComponent
import c.i.b.c.c.e.d.b.IssueProfileModule
import c.i.b.c.c.e.g.BasePresenter
import c.i.b.c.c.g.a.RecommendationItem
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.common.presentation.extensions.hide
import com.calnovo.common.presentation.extensions.makeSnackbar
import com.calnovo.common.presentation.extensions.show
import com.calnovo.sdk.Story
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_issue_profile.*
import javax.inject.Inject

class IssueProfileActivity : BaseActivity(), IssueProfileView {
  /**
   * Injected in onCreate before any listener can call it. It is also the presenter BaseActivity
   * destroys.
   */
  @Inject lateinit var issueProfilePresenter: IssueProfilePresenter

  override fun getPresenter(): BasePresenter = issueProfilePresenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Injection follows super.onCreate and precedes the button wiring and start. A click reaching
    // an uninjected lateinit would throw.
    DaggerIssueProfileComponent.builder()
      .applicationComponent(applicationComponent)
      .activityModule(activityModule)
      .issueProfileModule(IssueProfileModule(this))
      .build().inject(this)
    setContentView(R.layout.activity_issue_profile)
    toolbar.setupWithActivity(this)
    toolbar.showBackButton(true)
    read_button.setOnClickListener { issueProfilePresenter.read() }
    buy_button.setOnClickListener { issueProfilePresenter.buy() }
    access_bundle_button.setOnClickListener { issueProfilePresenter.buyAccessBundle() }
    add_to_library_button.setOnClickListener { issueProfilePresenter.addToLibrary() }
    more_info_button.setOnClickListener { issueProfilePresenter.showMoreInfo() }
    toc_view_all.setOnClickListener { issueProfilePresenter.viewAllStories() }
    category_button.setOnClickListener { issueProfilePresenter.openCategory() }
    // Missing ids default to 0 and a missing source screen to "". The subscription id is passed
    // only on first creation. A recreated activity passes -1, so the presenter does not get it a
    // second time.
    issueProfilePresenter.start(intent.getIntExtra(EXTRA_PUBLICATION_ID, 0), intent.getIntExtra(EXTRA_ISSUE_ID, 0),
      intent.getStringExtra(EXTRA_SOURCE_SCREEN) ?: "",
      if (savedInstanceState == null) intent.getIntExtra(EXTRA_SUBSCRIPTION_ID, -1) else -1)
  }

  override fun showIssue(
    publicationName: String, categoryName: String, issueName: String, price: String, canRead: Boolean, canBorrow: Boolean
  ) {
    toolbar.setToolbarTitle(publicationName)
    category_button.text = categoryName
    issue_title.text = issueName
    buy_button.text = getString(R.string.issue_profile_buy, price)
    // Read and buy are mutually exclusive, so exactly one of them is visible after this call.
    read_button.showIf(canRead)
    buy_button.showIf(!canRead)
    add_to_library_button.showIf(canBorrow)
  }

  override fun showOffers(subscriptions: List<Subscription>, accessBundleName: String?) {
    subscriptions_container.fill(subscriptions.map {
      // Each label uses the product name and the first price amount, or "" when there is no price.
      getString(R.string.issue_profile_subscribe, it.product.name, it.prices?.firstOrNull()?.amount.orEmpty())
    }) { issueProfilePresenter.subscribe(subscriptions[it]) }
    // The text is updated only for a non-null name. With null, the button is hidden below and
    // keeps its old text.
    accessBundleName?.let { access_bundle_button.text = getString(R.string.issue_profile_access_bundle, it) }
    access_bundle_button.showIf(accessBundleName != null)
  }

  override fun showDescription(description: String) {
    issue_description.text = description
    issue_description.show()
  }

  override fun showToc(stories: List<Story>?, hasMore: Boolean) {
    // A null list hides the whole section, while the container is still refilled, and therefore
    // emptied.
    toc_section.showIf(stories != null)
    toc_container.fill(stories.orEmpty().map { getString(R.string.issue_profile_toc_story, it.title, it.page) }) {
      // Receives the story's index in the given list.
      issueProfilePresenter.openStory(it)
    }
    toc_view_all.showIf(hasMore)
  }

  override fun showRecommendations(recommendations: List<RecommendationItem>?) {
    // Hidden both for null and for an empty list.
    recommendations_section.showIf(!recommendations.isNullOrEmpty())
    // Labels are publication names, and a tap passes the recommendation's index.
    recommendations_container.fill(recommendations.orEmpty().map { it.publicationName }) {
      issueProfilePresenter.openRecommendation(it)
    }
  }

  override fun showMessage(message: String) {
    makeSnackbar(message, Snackbar.LENGTH_LONG, resources.getInteger(R.integer.snackbar_max_lines))?.show()
  }

  private fun View.showIf(shown: Boolean) = if (shown) show() else hide()

  /**
   * Clears old buttons first, so a repeated call replaces the rows instead of appending. For
   * example, labels ["A", "B"] produce two buttons, and tapping B calls onClick(1).
   */
  private fun LinearLayout.fill(labels: List<String>, onClick: (Int) -> Unit) {
    removeAllViews()
    labels.forEachIndexed { position, label ->
      addView(Button(context).apply {
        text = label
        // Keeps labels in their own casing rather than the button style's capitals.
        isAllCaps = false
        setOnClickListener { onClick(position) }
      })
    }
  }

  companion object {
    private const val EXTRA_PUBLICATION_ID = "publication_id"
    private const val EXTRA_ISSUE_ID = "issue_id"
    private const val EXTRA_SOURCE_SCREEN = "source_screen"
    private const val EXTRA_SUBSCRIPTION_ID = "subscription_id"

    /**
     * A subscriptionId of -1 by default is the same value onCreate passes after recreation, so
     * omitting it matches the no-subscription case.
     */
    fun open(context: Context, publicationId: Int, issueId: Int, sourceScreen: String, subscriptionId: Int = -1) {
      context.startActivity(Intent(context, IssueProfileActivity::class.java)
        .putExtra(EXTRA_PUBLICATION_ID, publicationId)
        .putExtra(EXTRA_ISSUE_ID, issueId)
        .putExtra(EXTRA_SOURCE_SCREEN, sourceScreen)
        .putExtra(EXTRA_SUBSCRIPTION_ID, subscriptionId))
    }
  }
}
