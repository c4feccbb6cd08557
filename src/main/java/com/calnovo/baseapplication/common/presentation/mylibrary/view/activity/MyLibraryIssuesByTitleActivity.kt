/*
 * Shows the issues of one publication that the caller passes in the "GROUPED_ISSUES_EXTRA" intent
 * list, inside a MyLibraryIssuesFragment, and connects that fragment to
 * MyLibraryIssuesByTitlePresenter. Fragment callbacks (taps, multiselect, bottom sheet elements,
 * bulk actions) go to the presenter, and the presenter calls back through the view methods here to
 * update the fragment, show snackbars or open confirmation dialogs. Download progress arrives from
 * the default EventBus while the activity is between onCreate and onDestroy. Delayed follow-ups
 * run on a MainScope that onDestroy cancels. Each change to an issue sets RESULT_OK on the
 * launching intent so the caller can tell the library changed.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.activity

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.audiencemedia.app316.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.calnovo.analytics.AnalyticsTracker
import com.calnovo.baseapplication.common.di.component.DaggerMyLibraryComponent
import com.calnovo.baseapplication.common.di.module.ActivityModule
import com.calnovo.baseapplication.common.di.module.MyLibraryIssuesByTitleModule
import com.calnovo.baseapplication.common.presentation.common.view.ActivityIssuesView
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.common.view.custom.BottomSheetManager
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoBottomSheet
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoBottomSheetElement
import com.calnovo.baseapplication.common.presentation.issue.view.custom.ForbiddenDownloadErrorDialog
import com.calnovo.baseapplication.common.presentation.listener.DownloadListener
import com.calnovo.baseapplication.common.presentation.listener.MultiselectListener
import com.calnovo.baseapplication.common.presentation.mylibrary.model.LibraryActionMode
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryItem
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryItemFactory
import com.calnovo.baseapplication.common.presentation.mylibrary.view.IssuesListener
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryIssuesByTitlePresenter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryIssuesByTitleView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.custom.MyLibraryActionModeCallback.Listener as BulkActionsListener
import com.calnovo.baseapplication.common.presentation.mylibrary.view.custom.LibrarySelectAllView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryIssuesAdapter
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryIssuesFragment
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.newInstanceOfMyLibraryIssuesFragment
import com.calnovo.common.presentation.extensions.hide
import com.calnovo.common.presentation.extensions.makeSnackbar
import com.calnovo.common.presentation.extensions.show
import com.calnovo.common.presentation.view.CalnovoToolbar
import com.calnovo.sdk.presentation.download.event.DownloadIssueCompletedEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStartedEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStoppedEvent
import com.calnovo.sdk.presentation.download.event.DownloadProgressEvent
import javax.inject.Inject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyLibraryIssuesByTitleActivity : BaseActivity(),
    MyLibraryIssuesByTitleView,
    MultiselectListener,
    DialogInterface.OnCancelListener,
    ActivityIssuesView,
    IssuesListener,
    DownloadListener,
    LibrarySelectAllView.OnLibrarySelectAllListener,
    CalnovoBottomSheetElement.OnBottomSheetElementClickListener,
    CalnovoBottomSheetElement.OnBottomSheetElementEnabledListener,
    BulkActionsListener {

    /**
     * Injected by setupComponent, which onCreate runs before the first presenter call
     * (refreshIssues), so the presenter is ready for every later callback.
     */
    @Inject
    lateinit var presenter: MyLibraryIssuesByTitlePresenter

    private lateinit var toolbar: CalnovoToolbar

    /**
     * Created in onCreate from the "ActionMode" extra and the first item's publicationId; every
     * forwarding method below assumes onCreate got that far.
     */
    private lateinit var issuesByTitleFragment: MyLibraryIssuesFragment
    /**
     * Built once from the intent list in onCreate and not reassigned later in this class;
     * getItemById, reloadIssues and the finish checks all read this same list.
     */
    private lateinit var myLibraryItemsDataSet: List<MyLibraryItem>
    /**
     * Runs its coroutines on the main thread; onDestroy cancels it so that pending 3000 ms delays
     * never reach the fragment or presenter after the activity is gone.
     */
    private val scope = MainScope()

    /**
     * Built on first use and then reused; showDeleteIssueDialog resets its texts and buttons
     * before each show.
     */
    private val deletionDialog: AlertDialog by lazy {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.my_library_issue_deletion_title)
            setMessage(R.string.my_library_entitlement_deletion_confirmation)
            setNegativeButton(R.string.cancel, null)
        }.create()
    }

    /**
     * Reused across issues; showRemoveCheckoutDialogFor replaces the positive button each time so
     * that confirming acts on the latest issue.
     */
    private val removeCheckoutDialog: AlertDialog by lazy {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.my_library_remove_checkout_title)
            setMessage(R.string.my_library_remove_checkout_confirmation)
            setNegativeButton(R.string.cancel, null)
        }.create()
    }

    /**
     * Starts without any text or buttons; the single-issue and bulk bookmark dialogs both
     * overwrite title, message and all three buttons before showing it.
     */
    private val bookmarkDeletionDialog: AlertDialog by lazy {
        AlertDialog.Builder(this).create()
    }

    /**
     * Not cancelable, so the user has to pick Confirm or Cancel; either button ends the edit
     * action mode.
     */
    private val bulkDeletionDialog: AlertDialog by lazy {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.delete_issues)
            setNegativeButton(R.string.cancel, null)
            setCancelable(false)
        }.create()
    }

    /**
     * Keeps the builder rather than a dialog, so showCheckoutExpiredMessage can set a new Renew
     * handler and create a fresh dialog on each call.
     */
    private val renewExpiredCheckoutDialogBuilder: AlertDialog.Builder by lazy {
        AlertDialog.Builder(this).apply {
            setMessage(R.string.expired_checkout_message)
            setNegativeButton(R.string.cancel, null)
        }
    }

    /**
     * The publicationName of the first issue in the intent list, also used as the toolbar title.
     */
    private lateinit var groupedTitle: String

    /**
     * Created in initializeBottomSheet; stays null until then, which is why every use goes through
     * a safe call.
     */
    private var bottomSheetManager: BottomSheetManager? = null
    /**
     * Replaced each time a forbidden-download error is shown; only the latest instance is held.
     */
    private var forbiddenDownloadErrorDialog: ForbiddenDownloadErrorDialog? = null

    /**
     * Has to run after setContentView, because it looks up R.id.toolbar in the inflated layout.
     */
    private fun setToolbar(title: String) {
        toolbar = findViewById<View>(R.id.toolbar) as CalnovoToolbar
        toolbar.setupWithActivity(this)
        toolbar.showBackButton(true)
        toolbar.showTitle(true)
        toolbar.setToolbarTitle(title)
    }

    /**
     * The order matters: injection comes before refreshIssues, setContentView comes before
     * setToolbar and initializeBottomSheet look up views, and the dataset must be filled before
     * the fragment reads its first item.
     */
    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        EventBus.getDefault().register(this)
        setupComponent()
        setContentView(R.layout.activity_my_library_by_title)

        // The extra must hold at least one issue, since getIssueTitle and the fragment setup both
        // read element 0.
        val groupedIssues =
            intent.getParcelableArrayListExtra<MyLibraryIssueView>("GROUPED_ISSUES_EXTRA")
        groupedTitle = getIssueTitle(groupedIssues)
        setToolbar(groupedTitle)

        // Reads the same extra again and wraps each issue as a MyLibraryItem; if the extra were
        // missing, myLibraryItemsDataSet would stay uninitialized and the next lines would throw.
        intent?.getParcelableArrayListExtra<MyLibraryIssueView>("GROUPED_ISSUES_EXTRA")?.let {
            myLibraryItemsDataSet = it.map {
                MyLibraryItemFactory.createMyLibraryItemRecyclerItemWith(it)
            }
            presenter.refreshIssues(myLibraryItemsDataSet)
        }

        // The caller has to put a LibraryActionMode under "ActionMode"; the unchecked cast throws
        // if it is absent or of another type.
        val actionMode = intent.getParcelableExtra<Parcelable>("ActionMode") as LibraryActionMode
        issuesByTitleFragment = newInstanceOfMyLibraryIssuesFragment(
            actionMode,
            myLibraryItemsDataSet[0].publicationId
        )
        // The fragment starts empty; the real list is pushed in onResumeFragments through
        // show(myLibraryItemsDataSet, false).
        issuesByTitleFragment.setDataset(emptyList())

        initializeBottomSheet()

        // replace rather than add, so a fragment that is already in the container is swapped out
        // instead of stacked on top.
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_container,
                issuesByTitleFragment
            )
            .commit()
    }

    /**
     * Runs on each resume before super, re-attaching this activity as the multiselect, issues and
     * bulk-actions listener, turning swipe-to-refresh off and showing the full dataset again.
     */
    override fun onResumeFragments() {
        issuesByTitleFragment.apply {
            refreshList()
            setMultiselectListener(this@MyLibraryIssuesByTitleActivity)
            setMyLibraryIssuesListener(this@MyLibraryIssuesByTitleActivity)
            setMyLibraryBulkActionsListener(this@MyLibraryIssuesByTitleActivity)
            initSwipeToRefresh(false)
            show(myLibraryItemsDataSet, false)
            hideEmptyView()
        }
        super.onResumeFragments()
    }

    override fun onStart() {
        super.onStart()
        issuesByTitleFragment.refreshList()
    }

    /**
     * Only a return from the stopped state reaches this, so the presenter refreshes the same item
     * list after, for example, the user comes back from reading an issue.
     */
    override fun onRestart() {
        super.onRestart()
        reloadIssues()
    }

    /**
     * Builds the Dagger graph from the application component and this activity, then injects the
     * presenter field.
     */
    private fun setupComponent() {
        DaggerMyLibraryComponent
            .builder()
            .applicationComponent(applicationComponent)
            .activityModule(ActivityModule(this))
            .myLibraryIssuesByTitleModule(MyLibraryIssuesByTitleModule(this))
            .build()
            .inject(this)
    }

    /**
     * Unregisters from the bus and cancels the scope before super, so no event or delayed
     * coroutine touches the fragment once the activity is destroyed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        scope.cancel()
        super.onDestroy()
    }

    override fun loadPublicationByTitleIssues(publicationId: Int) {
    }

    /**
     * A null argument leaves that menu item as it is; only non-null flags are forwarded to the
     * fragment.
     */
    override fun updateMultiselectButtons(
        isDeleteEnabled: Boolean?,
        isArchiveEnabled: Boolean?,
        isUnarchiveEnabled: Boolean?,
        isDownloadEnabled: Boolean?
    ) {
        isDownloadEnabled?.let { issuesByTitleFragment.setDownloadMenuItemEnabled(it) }
        isDeleteEnabled?.let { issuesByTitleFragment.setDeleteMenuItemEnabled(it) }
        isArchiveEnabled?.let { issuesByTitleFragment.setArchiveMenuItemEnabled(it) }
        isUnarchiveEnabled?.let { issuesByTitleFragment.setUnarchiveMenuItemEnabled(it) }
    }

    override fun onClickIssue(issueView: MyLibraryIssueView) {
        presenter.onClickIssue(issueView)
    }

    override fun onClickTitle(
        titledIssues: Array<MyLibraryIssueView>,
        myLibraryActionMode: LibraryActionMode,
        vararg imageView: Any
    ) {
    }

    /**
     * With format args, e.g. a publication name and an issue name, the string resource is
     * formatted with them; without args the plain string is used. The snackbar is limited to 2
     * lines and may be null, so callers use a safe show.
     */
    private fun getSnackBar(errorStringId: Int, vararg args: String): Snackbar? {
        val message = if (args.isNotEmpty()) {
            getString(errorStringId, *args)
        } else {
            getString(errorStringId)
        }

        return makeSnackbar(message, Snackbar.LENGTH_LONG, 2)
    }

    /**
     * Takes the title from the first issue only; an empty list would throw here.
     */
    private fun getIssueTitle(issues: List<MyLibraryIssueView>): String {
        return issues[0].publicationName
    }

    /**
     * The safe cast makes this a no-op when R.id.toolbar_container is not an AppBarLayout.
     */
    fun hideBars() {
        (findViewById<View>(R.id.toolbar_container) as? AppBarLayout)
            ?.setExpanded(false)
    }

    fun showBars() {
        (findViewById<View>(R.id.toolbar_container) as? AppBarLayout)
            ?.setExpanded(true)
    }

    fun getCoordinatorLayout(): CoordinatorLayout {
        return findViewById(R.id.activity_my_library_title_entitlements_cl)
    }

    override fun showLoading(showSwipeToRefresh: Boolean) {
    }

    override fun hideLoading() {
    }

    /**
     * Marks the result as changed before telling the fragment, so the caller sees RESULT_OK even
     * if the user leaves right away.
     */
    override fun onDownloadRequested(issueId: Int) {
        setActivityResult()
        issuesByTitleFragment.onDownloadRequested(issueId)
    }

    override fun onDownloadStart(issueId: Int) {
        setActivityResult()
        issuesByTitleFragment.onDownloadStart(issueId)
    }

    /**
     * Delivered on the main thread, so the fragment can update its progress UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgressEvent(event: DownloadProgressEvent) {
        issuesByTitleFragment.onPercentUpdated(event.issueId, event.issuePercent)
    }

    /**
     * Order: mark the result changed, drop events for issues not in this title's list, refresh the
     * stored size, update the row, show a success snackbar, then after 3000 ms tell the fragment
     * the download is complete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadIssueCompletedEvent(event: DownloadIssueCompletedEvent) {
        setActivityResult()
        // The default bus delivers every issue's events here.
        val issueViewItem =
            getItemById(event.issueId)?.issueView ?: return
        // Asks the presenter to update the issue's size; updateIssueSize is the view method that
        // passes a new size on to the fragment.
        presenter.updateSize(issueViewItem.issueId, issueViewItem.publicationId)
        issuesByTitleFragment.onIssueJustDownloaded(event.issueId)
        // Joined with a single space, e.g. publication "Weekly" and issue "May" give "Weekly May"
        // as the format argument.
        val title = issueViewItem.publicationName + " " + issueViewItem.name
        getString(R.string.my_library_issue_download_success, title).let {
            makeSnackbar(it, Snackbar.LENGTH_LONG, 2)
        }?.show()

        // The delay runs on the scope cancelled in onDestroy, so leaving within 3 seconds skips
        // the final fragment update.
        scope.launch {
            delay(3000)
            issuesByTitleFragment.onIssueDownloadCompleted(event.issueId)
        }
    }

    /**
     * Going through onSelectAllChanged(false) clears the selection, sends the select-all analytics
     * action and reports the emptied selection to the presenter before the select-all bar is
     * swapped back for the tabs.
     */
    fun hideSelectAllView() {
        onSelectAllChanged(false)
        findViewById<LibrarySelectAllView>(R.id.library_select_all)?.hide()

        findViewById<TabLayout>(R.id.library_tab_layout)?.show()
    }

    override fun showUncheckoutUnexpectedErrorMessage() {
        onUnexpectedError()
    }

    /**
     * One issue shows a message naming it, more than one shows a count, and an empty list shows
     * nothing; the activity then closes if its dataset is empty.
     */
    override fun onArchiveDone(
        issues: List<MyLibraryIssueView>,
        isArchived: Boolean
    ) {
        setActivityResult()
        if (issues.size == 1) {
            showSingleArchiveSuccess(issues.first(), isArchived)
        } else if (issues.size > 1) {
            showBulkArchiveSuccess(isArchived, issues.size)
        }
        if (myLibraryItemsDataSet.isEmpty()) {
            onBackPressed()
        }
    }

    /**
     * Both resource strings are formatted with the publication name first and the issue name
     * second.
     */
    private fun showSingleArchiveSuccess(issueView: MyLibraryIssueView, isArchived: Boolean) {
        val message = if (isArchived) {
            String.format(
                getString(R.string.my_library_issue_archive_success),
                issueView.publicationName,
                issueView.name
            )
        } else {
            String.format(
                getString(R.string.my_library_issue_unarchive_success),
                issueView.publicationName,
                issueView.name
            )
        }
        makeSnackbar(message, Snackbar.LENGTH_LONG, 2)?.show()
    }

    /**
     * The count is passed as the format argument of the chosen archived or unarchived string.
     */
    private fun showBulkArchiveSuccess(isArchived: Boolean, counter: Int) {
        val msg = if (isArchived) {
            R.string.my_library_bulk_items_archived
        } else {
            R.string.my_library_bulk_items_unarchived
        }
        makeSnackbar(getString(msg, counter), Snackbar.LENGTH_LONG, 2)?.show()
    }

    /**
     * Each call builds a new dialog from the two string ids and shows it under
     * ForbiddenDownloadErrorDialog.TAG.
     */
    override fun showForbiddenDownloadByUserPreferencesError(
        errorTitleStringId: Int,
        errorDescriptionStringId: Int
    ) {
        forbiddenDownloadErrorDialog = ForbiddenDownloadErrorDialog.newInstance(
            errorTitleStringId,
            errorDescriptionStringId
        )

        forbiddenDownloadErrorDialog?.show(
            supportFragmentManager,
            ForbiddenDownloadErrorDialog.TAG
        )
    }

    /**
     * Goes through onDownloadStart, so a start from the bus and a start reported by the presenter
     * update the result and the fragment the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadIssueStartedEvent(event: DownloadIssueStartedEvent) {
        onDownloadStart(event.issueId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadIssueError() {
    }

    /**
     * A stopped download is shown as paused in the fragment, and the result is marked changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadIssueStoppedEvent(event: DownloadIssueStoppedEvent) {
        setActivityResult()
        issuesByTitleFragment.onDownloadPaused(event.issueId)
    }

    /**
     * After the fragment drops the issue and the named success snackbar appears, the activity
     * closes when its list holds exactly one item, because that issue was the only one shown.
     */
    override fun onUncheckoutDone(
        issueId: Int,
        publicationName: String,
        issueName: String
    ) {
        setActivityResult()
        issuesByTitleFragment.onUncheckoutDone(issueId, publicationName, issueName)
        getSnackBar(
            R.string.issue_removed_with_name_success,
            publicationName,
            issueName
        )?.show()
        if (myLibraryItemsDataSet.size == 1) {
            onBackPressed()
        }
    }

    /**
     * No snackbar here; success messages come through showSingleDeletionSucceed and
     * showMultipleDeletionSucceed.
     */
    override fun onDeletionDone(
        issueId: Int,
        publicationName: String,
        issueName: String
    ) {
        setActivityResult()
        issuesByTitleFragment.onDeletionDone(issueId, publicationName, issueName)
    }

    /**
     * Does nothing unless the fragment is attached and visible. Magazine mode passes a null
     * subtitle and true as the last argument; Archived and Downloaded pass a subtitle and false;
     * every other mode shows nothing.
     */
    override fun showEmptyView() {
        if (issuesByTitleFragment.isAdded && issuesByTitleFragment.isVisible) {
            when (getLibraryActionMode()) {
                LibraryActionMode.Magazine ->
                    issuesByTitleFragment
                        .showEmptyView(
                            getString(R.string.no_entitlements),
                            null,
                            R.drawable.ic_empty_entitlements,
                            true
                        )
                LibraryActionMode.Archived ->
                    issuesByTitleFragment
                        .showEmptyView(
                            getString(R.string.no_issues_archived_title),
                            getString(R.string.no_issues_archived),
                            R.drawable.ic_empty_archived,
                            false
                        )
                LibraryActionMode.Downloaded ->
                    issuesByTitleFragment
                        .showEmptyView(
                            getString(R.string.no_issues_downloaded_title),
                            getString(R.string.no_issues_downloaded),
                            R.drawable.ic_empty_downloads,
                            false
                        )
                else -> {
                }
            }
        }
    }

    override fun hideEmptyView() {
        issuesByTitleFragment.hideEmptyView()
    }

    /**
     * Refreshes from the list built in onCreate, so the presenter always gets this title's
     * original issues.
     */
    override fun reloadIssues() {
        presenter.refreshIssues(myLibraryItemsDataSet)
    }

    override fun finishEditActionMode() {
    }

    override fun checkLibraryEmptyViews() {
    }

    override fun onUnexpectedError() {
        getSnackBar(R.string.unexpected_error)?.show()
    }

    override fun goBackToShop() {
    }

    /**
     * The fragment holds the mode it was created with from the "ActionMode" extra; showEmptyView
     * chooses its texts from it.
     */
    override fun getLibraryActionMode(): LibraryActionMode {
        return issuesByTitleFragment.getLibraryActionMode()
    }

    /**
     * Multiselect start and end swap the select-all bar and the tab layout through
     * showSelectAllView and hideSelectAllView.
     */
    override fun onMultiselectFinished() {
        hideSelectAllView()
    }

    override fun onMultiselectStarted() {
        showSelectAllView()
    }

    fun onRefreshResetSearch() {
    }

    override fun onDestroyActionMode() {
    }

    fun onNetworkError() {
        getSnackBar(R.string.network_error)?.show()
    }

    /**
     * Returns the first item with a matching issueId, or null when the issue belongs to another
     * title, which is how bus events for other issues are ignored.
     */
    private fun getItemById(id: Int): MyLibraryItem? {
        return myLibraryItemsDataSet.firstOrNull { it.issueId == id }
    }

    /**
     * The position and issue are not used; the whole current selection is read from the fragment
     * and sent with its size, e.g. 3 selected ids give size 3.
     */
    override fun onIssueSelected(position: Int, issue: MyLibraryIssueView) {
        val selected = issuesByTitleFragment.getSelectedIds().toList()
        presenter.onIssuesSelected(selected, selected.size)
    }

    /**
     * Returns the launching intent unchanged with RESULT_OK; calling it more than once just sets
     * the same result again.
     */
    private fun setActivityResult() {
        setResult(RESULT_OK, intent)
    }

    /**
     * The fragment is updated first so that getSelectedIds below reflects the new select-all state
     * when it is sent to the presenter.
     */
    override fun onSelectAllChanged(isSelected: Boolean) {
        issuesByTitleFragment.onSelectAllOptionChanged(isSelected)

        val eventAttribute = getString(R.string.an_param_source_screen)
        val eventAttributeValue = getString(R.string.zsdk_an_value_sourcescreen_library)

        // Tracked on every change, including the deselect that hideSelectAllView sends when
        // multiselect ends.
        AnalyticsTracker.trackAction(
            getString(R.string.an_action_library_select_all),
            mapOf(Pair(eventAttribute, eventAttributeValue))
        )

        val selected = issuesByTitleFragment.getSelectedIds().toList()
        presenter.onIssuesSelected(selected, selected.size)
    }

    /**
     * The listener is attached before the bar is shown; the tab layout is hidden in the block
     * passed to show.
     */
    fun showSelectAllView() {
        findViewById<LibrarySelectAllView>(R.id.library_select_all)
            ?.setOnLibrarySelectAllListener(this)
        findViewById<LibrarySelectAllView>(R.id.library_select_all)?.show {
            findViewById<TabLayout>(R.id.library_tab_layout)?.hide()
        }
    }

    /**
     * Only the archive element with a non-null issue reacts: active is used as the new archived
     * state, and the sheet closes 200 ms later on a Handler bound to the current thread's looper.
     */
    override fun onElementEnabled(
        id: Int,
        issueView: MyLibraryIssueView?,
        active: Boolean
    ) {
        issueView?.let {
            if (R.id.bottom_sheet_item_archive == id) {
                onArchiveIssueViewClicked(it, active)
                Handler().postDelayed({ hideBottomSheet() }, 200)
            }
        }
    }

    /**
     * The cover is shown first so that a tap outside the sheet reaches the cover's listener and
     * closes it; this activity is both the click and the enabled listener.
     */
    override fun setupBottomSheetElements(issueView: MyLibraryIssueView) {
        findViewById<LinearLayout>(R.id.ll_cover_for_bottom_sheet)?.show()
        bottomSheetManager?.setupBottomSheet(this, this, issueView)
        bottomSheetManager?.showBottomSheet()
    }

    /**
     * A null issue is ignored entirely, so the sheet stays open. Archive is left to
     * onElementEnabled, and each other branch closes the sheet before acting.
     */
    override fun onBottomSheetElementClick(
        id: Int,
        issueView: MyLibraryIssueView?
    ) {
        issueView?.let {
            when (id) {
                R.id.bottom_sheet_item_archive -> {
                    // Do nothing
                }
                R.id.bottom_sheet_item_delete -> {
                    hideBottomSheet()
                    presenter.checkForIssueBookmarksWhenDeleteClicked(it)
                }
                R.id.bottom_sheet_item_download -> {
                    hideBottomSheet()
                    presenter.downloadIssueItem(it)
                }
                R.id.bottom_sheet_item_remove -> {
                    hideBottomSheet()
                    showRemoveCheckoutDialogFor(it)
                }
                else -> hideBottomSheet()
            }
        }
    }

    override fun showMyLibrarySnackBar(
        message: String,
        action: String?,
        listener: View.OnClickListener?
    ) {
    }

    /**
     * Hides the cover and the sheet together so that neither stays on screen without the other.
     */
    override fun hideBottomSheet() {
        findViewById<LinearLayout>(R.id.ll_cover_for_bottom_sheet)?.hide()
        bottomSheetManager?.hideBottomSheet()
    }

    /**
     * Needs the inflated layout, so onCreate calls it after setContentView; tapping the cover
     * closes the sheet.
     */
    private fun initializeBottomSheet() {
        bottomSheetManager = BottomSheetManager(
            this,
            findViewById<CalnovoBottomSheet>(R.id.zbs_bottom_sheet)
        ).apply {
            initializeBottomSheet()
        }

        findViewById<LinearLayout>(R.id.ll_cover_for_bottom_sheet)?.setOnClickListener { hideBottomSheet() }
    }

    /**
     * The positive button is replaced on each call, so confirming uncheckouts the issue passed in
     * this time.
     */
    private fun showRemoveCheckoutDialogFor(issueView: MyLibraryIssueView) {
        removeCheckoutDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getString(R.string.confirm),
            { _, _ ->
                presenter.uncheckout(issueView)
            })
        removeCheckoutDialog.show()
    }

    /**
     * setPositiveButton overwrites the previous Renew handler on the shared builder, and create
     * builds a new dialog, so each dialog renews the issue it was shown for.
     */
    override fun showCheckoutExpiredMessage(myLibraryIssue: MyLibraryIssueView) {
        renewExpiredCheckoutDialogBuilder
            .apply {
                setPositiveButton(
                    R.string.renew,
                    { _, _ ->
                        presenter.renewSubscription(
                            myLibraryIssue,
                            getString(R.string
                                .an_value_open_issue_profile_source_screen_renew_sub)
                        )
                    }
                )
            }.create().show()
    }

    /**
     * The retry action asks the presenter to download the same issue again; the line limit comes
     * from R.integer.snackbar_max_lines.
     */
    override fun showDownloadUnexpectedError(
        exception: Throwable,
        myLibraryIssue: MyLibraryIssueView
    ) {
        val message = getString(R.string.unexpected_error)

        makeSnackbar(
            message,
            Snackbar.LENGTH_LONG,
            resources.getInteger(R.integer.snackbar_max_lines)
        )?.let {
            it.setAction(
                getString(R.string.retry),
                {
                    presenter.downloadIssue(myLibraryIssue)
                }
            )
            it.show()
        }
    }

    /**
     * Same as the unexpected-error snackbar but with the network error text; retry re-requests the
     * same issue.
     */
    override fun showDownloadNetworkError(
        exception: Throwable,
        myLibraryIssue: MyLibraryIssueView
    ) {
        val message = getString(R.string.network_error)

        makeSnackbar(
            message,
            Snackbar.LENGTH_LONG,
            resources.getInteger(R.integer.snackbar_max_lines)
        )?.let {
            it.setAction(
                getString(R.string.retry),
                {
                    presenter.downloadIssue(myLibraryIssue)
                }
            )
            it.show()
        }
    }

    override fun onCancelDownloadingIssue(issue: MyLibraryIssueView) {
        presenter.onLoadingIssueCancelled(issue)
    }

    /**
     * Called when a dialog that uses this activity as its cancel listener is cancelled; the
     * presenter handles the cancelled load.
     */
    override fun onCancel(dialog: DialogInterface?) {
        presenter.onLoadingCancelled()
    }

    /**
     * The reused dialog gets its title, message and both buttons set again; Confirm deletes with
     * true as the second argument, Cancel does nothing.
     */
    override fun showDeleteIssueDialog(issue: MyLibraryIssueView) {
        deletionDialog.setTitle(getString(R.string.my_library_issue_deletion_title))
        deletionDialog.setMessage(getString(R.string.my_library_entitlement_deletion_confirmation))
        deletionDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getString(R.string.confirm),
            { _, _ ->
                presenter.deleteIssue(issue, true)
            }
        )
        deletionDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getString(R.string.cancel),
            { _, _ -> }
        )
        deletionDialog.show()
    }

    /**
     * The dialog is shared with the bulk version, so all three buttons are rewritten. As in that
     * version, where keep-bookmarks passes false and delete-bookmarks passes true, Yes passes
     * false and No passes true.
     */
    override fun showDeleteIssueWithBookmarksDialog(issue: MyLibraryIssueView) {
        bookmarkDeletionDialog
            .apply {
                setTitle(getString(R.string.my_library_issue_deletion_title))
                setMessage(getString(
                    R.string.delete_issue_bookmark,
                    "${issue.publicationName} - ${issue.name}"
                ))
                setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.yes),
                    { _, _ ->
                        presenter.deleteIssue(issue, false)
                    }
                )
                setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.no),
                    { _, _ ->
                        presenter.deleteIssue(issue, true)
                    }
                )
                setButton(
                    AlertDialog.BUTTON_NEUTRAL,
                    getString(R.string.cancel),
                    { _, _ -> }
                )
            }
            .show()
    }

    /**
     * Formatted with the publication name first and the issue label second.
     */
    override fun showSingleDeletionSucceed(publicationName: String, issueLabel: String) {
        val message = String.format(
            getString(R.string.my_library_issue_single_deletion_success),
            publicationName,
            issueLabel
        )
        makeSnackbar(message, Snackbar.LENGTH_LONG, 2)?.show()
    }

    /**
     * The deleted count is the only format argument.
     */
    override fun showMultipleDeletionSucceed(deletedIssuesSize: Int) {
        val message = getString(
            R.string.my_library_issue_multiple_deletion_success,
            deletedIssuesSize
        )
        makeSnackbar(message, Snackbar.LENGTH_LONG, 2)?.show()
    }

    override fun updateIssueSize(issueId: Int, newSize: Long) {
        issuesByTitleFragment.updateIssueSize(issueId, newSize)
    }

    /**
     * The position and change are forwarded unchanged; the fragment decides how to redraw that
     * row.
     */
    override fun updateIssueItem(position: Int, issueItem: MyLibraryIssuesAdapter.ItemChange?) {
        issuesByTitleFragment.notifyChanges(position, issueItem)
    }

    override fun showArchiveUnexpectedErrorMessage() {
        onUnexpectedError()
    }

    /**
     * A single issue is wrapped in a one-item list so it goes through the same presenter call as
     * bulk archiving.
     */
    private fun onArchiveIssueViewClicked(
        issueView: MyLibraryIssueView,
        isArchived: Boolean
    ) {
        presenter.changeArchivedStateIssueItems(listOf(issueView), isArchived)
    }

    /**
     * Each bulk action sends a snapshot list of the ids selected at this moment, so later
     * selection changes do not alter the request.
     */
    override fun onBulkArchivedClicked(myLibraryActionMode: LibraryActionMode) {
        presenter.bulkArchivingIssues(
            myLibraryActionMode,
            issuesByTitleFragment.getSelectedIds().toList(),
            true
        )
        finishEditActionMode()
    }

    override fun onBulkUnArchivedClicked(myLibraryActionMode: LibraryActionMode) {
        presenter.bulkArchivingIssues(
            myLibraryActionMode,
            issuesByTitleFragment.getSelectedIds().toList(),
            false
        )
        finishEditActionMode()
    }

    override fun onBulkDownloadClicked(myLibraryActionMode: LibraryActionMode) {
        presenter.bulkDownloadIssues(
            myLibraryActionMode,
            issuesByTitleFragment.getSelectedIds().toList()
        )
        finishEditActionMode()
    }

    /**
     * Deletion needs the user to confirm: showBulkDeleteDialog and
     * showBulkDeleteWithBookmarksDialog are the view methods that ask before
     * presenter.deleteIssues runs.
     */
    override fun onBulkDeleteClicked(myLibraryActionMode: LibraryActionMode) {
        presenter.bulkDeletionIssues(
            myLibraryActionMode,
            issuesByTitleFragment.getSelectedIds().toList()
        )
    }

    /**
     * The issue count is the only format argument of the downloading message.
     */
    override fun showBulkDownloadStart(issuesSize: Int) {
        String.format(getString(R.string.bulk_items_downloading), issuesSize).let {
            makeSnackbar(it, Snackbar.LENGTH_LONG, 2)
        }?.show()
    }

    /**
     * The count picks the plural form and is also its format argument, e.g. 1 picks the singular
     * form and 4 the plural form filled with 4.
     */
    override fun showBulkDeleteDialog(issues: List<MyLibraryIssueView>) {
        val issuesCount = issues.size
        val confirmationSubtitle = resources.getQuantityString(
            R.plurals.my_library_entitlements_deletion_confirmation,
            issuesCount,
            issuesCount
        )

        bulkDeletionDialog.setMessage(confirmationSubtitle)
        bulkDeletionDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getString(R.string.confirm),
            { _, _ ->
                presenter.deleteIssues(issues, true)
                finishEditActionMode()
            }
        )
        bulkDeletionDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getString(R.string.cancel),
            { dialog, _ ->
                dialog.cancel()
                finishEditActionMode()
            }
        )
        bulkDeletionDialog.show()
    }

    /**
     * Reuses bookmarkDeletionDialog, so title, message and every button are overwritten here; each
     * button, including cancel, ends the edit action mode.
     */
    override fun showBulkDeleteWithBookmarksDialog(issues: List<MyLibraryIssueView>) {
        bookmarkDeletionDialog.apply {
            setTitle(getString(R.string.delete_issues))
            setMessage(getString(R.string.delete_issues_bookmark))
            setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.keep_bookmarks),
                { _, _ ->
                    presenter.deleteIssues(issues, false)
                    finishEditActionMode()
                }
            )
            setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.delete_bookmarks),
                { _, _ ->
                    presenter.deleteIssues(issues, true)
                    finishEditActionMode()
                }
            )
            setButton(
                AlertDialog.BUTTON_NEUTRAL,
                getString(R.string.cancel),
                { dialog, _ ->
                    dialog.cancel()
                    finishEditActionMode()
                }
            )
        }.show()
    }

    /**
     * Builds and shows a new one-button dialog on each call; OK only closes it.
     */
    override fun showUserOfflineForReadingACheckoutError() {
        AlertDialog.Builder(this)
            .setMessage(R.string.error_checkouts_no_internet)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Zero or a negative count shows the hint text; a positive count, e.g. 2, fills
     * my_lib_n_selected with 2.
     */
    fun getActionModeSelectedItemsTitle(issuesSelectedSize: Int): String {
        var selectedInfo = getString(R.string.bulk_select_hint_issues)
        if (issuesSelectedSize > 0) {
            selectedInfo = String.format(getString(R.string.my_lib_n_selected), issuesSelectedSize)
        }
        return selectedInfo
    }

    override fun launchHideErrorDelay(publicationId: Int, issueId: Int) {
        launchHideErrorCoroutine(publicationId, issueId)
    }

    /**
     * Each call starts its own coroutine; after 3000 ms the presenter marks the issue not
     * downloaded, unless onDestroy has cancelled the scope first.
     */
    private fun launchHideErrorCoroutine(publicationId: Int, issueId: Int) {
        scope.launch {
            delay(3000)
            presenter.setNotDownloaded(publicationId, issueId)
        }
    }
}
