/*
 * Runs the home screen: a view pager of tab fragments driven by a bottom navigation bar, a toolbar
 * whose title and search mode follow the selected tab, a bottom sheet of library issue actions,
 * and a sign-in fragment shown over the library tab when the user is not logged in. onCreate
 * injects dependencies, resolves the home tab (a string resource first, then saved state, with the
 * shop tab as fallback), builds the views and selects that tab. Selecting a tab switches the pager
 * page and refreshes the toolbar. Incoming intents carry search queries, tab deep links,
 * featured-article, subscription, issue/reader and library-refresh extras; they are handled in
 * onNewIntent and partly again in onResume, and some handlers remove the extras they consume so a
 * later resume does not act on them twice. Activity results go to every tab fragment first and are
 * then dispatched here by request code.
 */
package com.calnovo.baseapplication.common.presentation.home.view.activity

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.database.DataSetObserver
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.SearchRecentSuggestions
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.calnovo.analytics.Analytics
import c.i.b.c.b.d.l.RecentSearchRepository
import c.i.b.c.c.c.b.c.SignInFragment
import c.i.b.c.c.c.b.c.newInstanceOfSignInFragment
import c.i.b.c.c.e.d.a.DaggerHomeComponent
import c.i.b.c.c.e.d.b.HomeModule
import c.i.b.c.c.e.e.FragmentUtils
import c.i.b.c.c.g.c.u.StickyEvent
import c.i.b.c.c.h.HomeBars
import c.i.b.c.c.h.HomeBottomSheet
import c.i.b.c.c.h.HomeNavigator
import c.i.b.c.c.h.HomeProgress
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView
import c.i.b.c.c.k.b.b.SearchFragment
import com.calnovo.common.presentation.extensions.hide
import com.calnovo.common.presentation.extensions.hideProgress
import com.calnovo.common.presentation.extensions.makeSnackbar
import com.calnovo.common.presentation.extensions.show
import com.calnovo.common.presentation.extensions.showProgress

import com.audiencemedia.app316.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.common.view.custom.BottomSheetManager
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoBottomSheetElement
import com.calnovo.baseapplication.common.presentation.home.service.ConnectionAware
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomePagerAdapter.FragmentKey
import com.calnovo.baseapplication.common.presentation.mylibrary.view.s.LibraryFragment
import com.calnovo.baseapplication.common.presentation.storefront.view.fragment.StorefrontFragment
import com.calnovo.common.presentation.view.CalnovoToolbar
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation

import kotlinx.android.synthetic.main.activity_home.*
import org.greenrobot.eventbus.EventBus

import javax.inject.Inject

/**
 * Implements the home callback interfaces so tab fragments and the presenter can drive navigation,
 * bars, progress and the bottom sheet through this activity.
 */
class HomeActivity : BaseActivity(), HomeView, HomeNavigator, HomeBars,
        HomeProgress, HomeBottomSheet, BottomNavigationView.OnNavigationItemSelectedListener,
        CalnovoBottomSheetElement.OnBottomSheetElementClickListener, CalnovoBottomSheetElement.OnBottomSheetElementEnabledListener {

    /**
     * Set by initializeInjector, so nothing may read presenter or recentSearchRepository before
     * that call in onCreate.
     */
    @Inject lateinit var presenter: HomePresenter
    @Inject lateinit var recentSearchRepository: RecentSearchRepository

    /**
     * One key per bottom bar tab, in tab order, built on first access and fixed afterwards; it
     * needs bottom_bar inflated and presenter injected (the Explore key asks the presenter).
     * Example: tabIds [menu_shop, menu_read] gives [Shop, Read].
     */
    private val fragmentKeys: List<HomePagerAdapter.FragmentKey> by lazy {
        bottom_bar.tabIds.map(::getFragmentKeyForMenuItem)
    }

    private lateinit var toolbar: CalnovoToolbar
    private var signInFragment: SignInFragment? = null
    private var adapter: HomePagerAdapter? = null
    /**
     * Kept so the previous observer can be unregistered before a new one is added, leaving at most
     * one pending tab switch registered by this activity.
     */
    private var adapterDataSetObserver: DataSetObserver? = null
    private var currentItem: Int = 0

    /**
     * Whether onCreateOptionsMenu inflates the search menu; true only while the search tab is
     * selected, and saved across recreation.
     */
    private var enableOptionsMenu: Boolean = false

    private var bottomSheetManager: BottomSheetManager? = null

    /**
     * Menu id of the home tab: back press returns to it, and deep links, openStorefront and
     * openLibrary replace it. initDefaults overwrites this starting value in onCreate.
     */
    private var defaultTabMenuId = R.id.menu_shop

    /**
     * Must run before any presenter call; onCreate calls it right after super.onCreate.
     */
    fun initializeInjector() {
        DaggerHomeComponent.builder()
                .applicationComponent(applicationComponent)
                .activityModule(activityModule)
                .homeModule(HomeModule(this))
                .build()
                .inject(this)
    }

    /**
     * Order matters: injection before presenter use, initDefaults before checkRestoringState so a
     * saved tab wins over the resource default, and getViews before any bottom_bar access;
     * setBottomBar inside getViews replaces a home tab that is not on the bar with menu_shop.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.initializeInjector()
        initDefaults()
        checkRestoringState(savedInstanceState)
        getViews()
        trackEventAppStart()
        selectActionOnBottomBar(defaultTabMenuId)
        refreshToolbar(defaultTabMenuId)
        presenter.registerServices()
        presenter.registerSessionStart()
    }

    /**
     * Returns true in both cases so the menu is displayed, but nothing is inflated unless the
     * search tab has enabled it.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (enableOptionsMenu) {
            menuInflater.inflate(R.menu.menu_home, menu)
            (menu?.findItem(R.id.action_search)?.actionView as? SearchView)?.setSearchableInfo(
                    (getSystemService(SEARCH_SERVICE) as SearchManager).getSearchableInfo(componentName))
            toolbar.setSearchMode(true)
        }
        return true
    }

    override fun onDestroy() {
        presenter.unregisterServices()
        adapter = null
        super.onDestroy()
    }

    /**
     * Handles intents delivered to an already running instance. getIntent() is not replaced here,
     * so the checks in onResume keep reading the launch intent; this new intent is acted on only
     * in this method. A search query is saved to recent suggestions before being passed to the
     * search fragment, if that fragment exists.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (Intent.ACTION_SEARCH == intent?.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            SearchRecentSuggestions(this, recentSearchRepository.recentSearchAuthority,
                    recentSearchRepository.recentSearchMode).saveRecentQuery(query, null)
            (getFragment(FragmentKey.Search) as? SearchFragment)?.performSearch(query)
        }
        // Unlike onResume, this path also checks subscription and library-refresh extras.
        checkDeepLinkNavigation(intent)
        checkToOpenFeaturedArticle(intent)
        checkToOpenSubscriptionDialog(intent)
        checkToOpenMagazineProfileOrReader(intent)
        checkToRefreshLibrary(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored by checkRestoringState; the tab key is the same one deep-link intents use.
        outState.putInt("TAB_MENU_ID_EXTRA", bottom_bar.currentTabMenuId)
        outState.putBoolean("ACTION_MENU_EXTRA", enableOptionsMenu)
    }

    override fun onResume() {
        super.onResume()
        // Any sticky StickyEvent is dropped on every resume.
        EventBus.getDefault().removeStickyEvent(StickyEvent::class.java)
        // Runs on every resume with the launch intent. The tab deep-link extra is never removed,
        // so that tab is reselected on each resume, while the featured-article and issue extras
        // are removed after use and act once.
        checkDeepLinkNavigation(intent)
        checkToOpenFeaturedArticle(intent)
        checkToOpenMagazineProfileOrReader(intent)
        adapter?.restore()
        // Re-evaluates the sign-in overlay, since the login state may have changed while the
        // activity was away.
        shouldShowSignIn()
    }

    /**
     * Returning true lets the bar mark the item as selected.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        onTabClicked(menuItem)
        refreshToolbar(menuItem)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every tab fragment gets the result, whatever its code or outcome, before this activity's
        // own handling; null entries for fragments not yet created are skipped.
        getFragments().forEach { it?.onActivityResult(requestCode, resultCode, data) }

        if (Activity.RESULT_OK != resultCode) return

        // A login screen can report the request that started it through this extra, which then
        // replaces the activity request code. Example: requestCode 1001 with the extra set to 1004
        // is routed to refreshLibraryIssues, not onLoginDone.
        val finalRequestCode: Int =
                if (data != null && data.hasExtra("EXTRA_SPECIFIC_LOGIN_REQUEST_CODE")) {
                    data.getIntExtra("EXTRA_SPECIFIC_LOGIN_REQUEST_CODE", -1)
                } else {
                    requestCode
                }

        when (finalRequestCode) {
            1001 -> onLoginDone()
            1002 -> showFeaturedArticle(data)
            1005, 1006 -> onLoginDone()
            // Facebook login request code
            64206 -> signInFragment?.onFacebookSignInActivityResult(
                    requestCode,
                    resultCode, data)
            1004 -> refreshLibraryIssues(data)
        }
    }

    override fun getCoordinatorLayout(): CoordinatorLayout = coordinator_layout

    override fun showBlockingProgress() {
        showProgress(false)
    }

    override fun hideBlockingProgress() {
        hideProgress()
    }

    override fun hideBars() {
        // Collapses the app bar found inside the toolbar view; does nothing if the toolbar has no
        // app_bar child.
        toolbar.findViewById<AppBarLayout>(R.id.app_bar)?.setExpanded(false)
    }

    override fun showBars() {
        toolbar.findViewById<AppBarLayout>(R.id.app_bar)?.setExpanded(true)
    }

    override fun showUnexpectedError() {
        Toast.makeText(this, R.string.unexpected_error, Toast.LENGTH_LONG).show()
    }

    /**
     * Calls onConnectionAvailable on each tab fragment that implements ConnectionAware, once the
     * lifecycle is at least CREATED; does nothing if the pager's adapter is not a
     * HomePagerAdapter.
     */
    override fun reloadAllTabs() {
        (viewpager.adapter as? HomePagerAdapter)
                ?.let { homePagerAdapter ->
                    (0 until homePagerAdapter.count)
                            .map { homePagerAdapter.getFragment(it) }
                } ?.filter { it is ConnectionAware && isActivityInForeground() } ?.forEach {
            (it as ConnectionAware).onConnectionAvailable()
        }
    }

    /**
     * Delegates to the library fragment; nothing happens if it has not been created.
     */
    override fun openReader(entitlementOrIssueId: Int, articleId: Int, pageIndex: Int?, publicationId: Int?) {
        getLibraryFragment()?.openReader(entitlementOrIssueId, articleId, pageIndex, publicationId)
    }

    override fun openStorefront() {
        // Switches only when the shop tab is not already showing, and also makes shop the home
        // tab, so back now returns to it.
        if (getCurrentFragment() !is StorefrontFragment) {
            defaultTabMenuId = R.id.menu_shop
            refreshFragment()
        }
    }

    override fun openLibrary() {
        if (getCurrentFragment() !is LibraryFragment) {
            defaultTabMenuId = R.id.menu_read
            refreshFragment()
        }
    }

    /**
     * The sign-in fragment is dropped entirely, so the next time it is needed addSignInFragment
     * builds a fresh one.
     */
    override fun onLoginDone() {
        removeSignInFragment()
        shouldShowSignIn()
    }

    /**
     * Runs the launch intent's search query, if any, once the search fragment is ready; it repeats
     * the onNewIntent search path but uses the application context for suggestions.
     */
    override fun onSearchFragmentLoaded() {
        if (Intent.ACTION_SEARCH == intent?.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            SearchRecentSuggestions(
                    applicationContext, recentSearchRepository.recentSearchAuthority,
                    recentSearchRepository.recentSearchMode)
                    .saveRecentQuery(query, null)
            (getFragment(FragmentKey.Search) as? SearchFragment)?.performSearch(query)
        }
    }

    /**
     * Order of back handling: close an open bottom sheet first; otherwise leave the screen only
     * from the home tab, and from any other tab switch to the home tab instead.
     */
    override fun onBackPressed() {
        if (bottomSheetManager?.isBottomSheetShowing() == true) {
            bottomSheetManager?.hideBottomSheet()
            ll_cover_for_bottom_sheet?.hide()
        } else {
            if (bottom_bar?.currentTabMenuId == defaultTabMenuId) {
                super.onBackPressed()
            } else {
                selectActionOnBottomBar(defaultTabMenuId)
            }
        }
    }

    /**
     * The cover view is shown first so taps outside the sheet reach its click listener, which
     * hides the sheet.
     */
    override fun setupBottomSheetElements(viewClicked: MyLibraryIssueView) {
        ll_cover_for_bottom_sheet?.show()
        bottomSheetManager?.setupBottomSheet(this, this, viewClicked)
        bottomSheetManager?.showBottomSheet()
    }

    override fun hideBottomSheet() {
        ll_cover_for_bottom_sheet?.hide()
        bottomSheetManager?.hideBottomSheet()
    }

    override fun onElementEnabled(elementId: Int, myLibraryIssueView: MyLibraryIssueView, elementState: Boolean) {
        when (elementId) {
            R.id.bottom_sheet_item_archive -> {
                (getFragment(FragmentKey.Read) as? LibraryFragment)?.onArchiveEntitlementViewClicked(myLibraryIssueView, elementState)
                // The sheet is hidden 200 ms later through a Handler on the current thread's
                // looper, while the confirmation snackbar below is shown at once.
                Handler().postDelayed({ hideBottomSheet() }, 200)

                // elementState true shows the archive message, false the unarchive message.
                showArchiveConfirmation(myLibraryIssueView.publicationName, myLibraryIssueView.name, elementState)
            }
        }
    }

    /**
     * Remove, download and delete close the sheet and then forward the issue to the library
     * fragment; the archive branch does nothing on click, and unknown ids only close the sheet.
     */
    override fun onBottomSheetElementClick(elementId: Int, myLibraryIssueViewClicked: MyLibraryIssueView) {
        when (elementId) {
            R.id.bottom_sheet_item_archive -> {
            }
            R.id.bottom_sheet_item_remove -> {
                hideBottomSheet()
                getLibraryFragment()?.onRemoveEntitlementViewClicked(myLibraryIssueViewClicked)
            }
            R.id.bottom_sheet_item_download -> {
                hideBottomSheet()
                getLibraryFragment()?.onDownloadEntitlementViewClicked(myLibraryIssueViewClicked)
            }
            R.id.bottom_sheet_item_delete -> {
                hideBottomSheet()
                getLibraryFragment()?.onDeleteEntitlementViewClicked(myLibraryIssueViewClicked)
            }
            else -> {
                hideBottomSheet()
            }
        }
    }

    /**
     * Only the search tab enables the options menu; the bars are re-expanded on every switch, and
     * the title is set from getToolbarTitle or hidden when that returns null (the shop tab and
     * unknown ids).
     */
    private fun refreshToolbar(menuItem: MenuItem) {
        if (menuItem.itemId != R.id.menu_search) {
            hideOptionsMenu()
        } else {
            showOptionsMenu()
        }
        showBars()

        getToolbarTitle(menuItem)?.let {
            setToolbarTitle(it)
        } ?: hideToolbarTitle()
    }


    /**
     * The string resource holds the name of a menu id, resolved here to its numeric id;
     * getIdentifier returns 0 when no id has that name.
     */
    private fun initDefaults() {
        defaultTabMenuId = resources.getIdentifier(
                getString(R.string.defaultHomeTab), "id",
                applicationContext.packageName)
    }

    private fun trackEventAppStart() {
        val action = getString(R.string.an_event_app_start)
        Analytics.trackEvent(action = action)
    }

    /**
     * The extra names a tab; if that tab is not on the bar, menu_shop is used. The result becomes
     * the new home tab, and the tab is then selected and the toolbar refreshed. The extra is left
     * on the intent.
     */
    private fun checkDeepLinkNavigation(intent: Intent?) {
        if (intent != null && intent.hasExtra("TAB_MENU_ID_EXTRA")) {
            defaultTabMenuId =
                    intent.getIntExtra("TAB_MENU_ID_EXTRA", defaultTabMenuId)
                            .takeIf { bottom_bar.actionIsShownInBottomBar(it) } ?: R.id.menu_shop
            refreshFragment()
        }
    }

    /**
     * Both keys must be present and both values other than -1; only then is the presenter called
     * and the extras removed, so a later resume does not open the article again.
     */
    private fun checkToOpenFeaturedArticle(intent: Intent?) {
        if (intent != null
                && intent.extras != null
                && intent.extras!!.containsKey("ISSUE_ID")
                && intent.extras!!.containsKey("FEATURED_ARTICLE_ID")) {

            val issueId: Int =
                    intent.getIntExtra("ISSUE_ID", -1)

            val featuredArticleId: Int =
                    intent.getIntExtra("FEATURED_ARTICLE_ID", -1)

            if (-1 != issueId && -1 != featuredArticleId) {
                presenter.openFeaturedArticle(issueId, featuredArticleId)
                intent.removeExtra("ISSUE_ID")
                intent.removeExtra("FEATURED_ARTICLE_ID")
            }
        }
    }

    /**
     * Acts only on a bare publication link: with an issue, page or article extra present it
     * returns early, leaving that case to checkToOpenMagazineProfileOrReader. Example:
     * publication_id 5 alone reaches the storefront; publication_id 5 plus ISSUE_ID returns.
     * Nothing happens if the shop fragment does not exist, and the extra is not removed.
     */
    private fun checkToOpenSubscriptionDialog(intent: Intent?) {
        if (intent != null && intent.extras != null) {

            if (!intent.extras!!.containsKey("publication_id")
                    || intent.extras!!.containsKey("ISSUE_ID")
                    || intent.extras!!.containsKey("PAGE_INDEX")
                    || intent.extras!!.containsKey("ARTICLE_ID")) return

            val publicationId: Int =
                    intent.getIntExtra("publication_id", -1)

            if (-1 != publicationId) {
                (getFragment(FragmentKey.Shop) as? StorefrontFragment)?.let {
                    it.onSubscriptionDeeplinkOpened(publicationId)
                }
            }
        }
    }

    /**
     * Page, article and source screen are null when their extras are absent. The issue,
     * publication, page and article extras are removed before the presenter call, so a later
     * resume does not repeat it; SOURCE_SCREEN is left in place.
     */
    private fun checkToOpenMagazineProfileOrReader(intent: Intent?) {
        if (intent != null
                && intent.hasExtra("ISSUE_ID")
                && intent.hasExtra("publication_id")) {
            val issueId = intent.getIntExtra("ISSUE_ID", -1)
            val publicationId = intent.getIntExtra("publication_id", -1)
            val pageIndex =
                    if (intent.hasExtra("PAGE_INDEX")) {
                        intent.getIntExtra("PAGE_INDEX", -1)
                    } else {
                        null
                    }
            val articleIndex =
                    if (intent.hasExtra("ARTICLE_ID")) {
                        intent.getIntExtra("ARTICLE_ID", -1)
                    } else {
                        null
                    }
            val sourceScreen =
                    if (intent.hasExtra("SOURCE_SCREEN")) {
                        intent.getStringExtra("SOURCE_SCREEN")
                    } else {
                        null
                    }

            intent.removeExtra("ISSUE_ID")
            intent.removeExtra("publication_id")
            intent.removeExtra("PAGE_INDEX")
            intent.removeExtra("ARTICLE_ID")

            presenter.openMagazineProfileOrReader(publicationId, issueId, pageIndex, articleIndex, sourceScreen)
        }
    }

    /**
     * Replays the stored request code to the library fragment as a RESULT_OK result with no data.
     */
    private fun checkToRefreshLibrary(intent: Intent?) {
        if (intent != null && intent.hasExtra("REQUEST_CODE")) {
            val libraryIssueRequestCode =
                    intent.getIntExtra("REQUEST_CODE",
                            -1)
            getLibraryFragment()?.onActivityResult(libraryIssueRequestCode, Activity.RESULT_OK,
                    null)
        }
    }

    /**
     * getInt returns 0 for a missing tab key; setBottomBar later checks the value against the bar.
     */
    private fun checkRestoringState(savedInstanceState: Bundle?) {
        if (null != savedInstanceState) {
            enableOptionsMenu = savedInstanceState.getBoolean("ACTION_MENU_EXTRA")
            defaultTabMenuId = savedInstanceState.getInt("TAB_MENU_ID_EXTRA")
        }
    }

    /**
     * Clears the padding of each tab's large label; relies on the bar's first child being a
     * BottomNavigationMenuView and skips it otherwise.
     */
    private fun removeExtraPaddingFromNavigationMenuItems() {
        (bottom_bar?.getChildAt(0) as? BottomNavigationMenuView)?.let {
            val childCount = it.childCount
            for (i in 0 until childCount) {
                (it.getChildAt(i).findViewById(R.id.largeLabel) as? TextView)?.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * The Explore tab's title depends on its menu title: a match with the explore string gives the
     * explore title, anything else the latest-news title.
     */
    private fun getToolbarTitle(menuItem: MenuItem): Int? =
            when (menuItem.itemId) {
                R.id.menu_explore -> if (menuItem.title != getString(R.string.bottom_bar_explore)) {
                    R.string.bottom_bar_latest_news
                } else {
                    R.string.bottom_bar_explore
                }
                R.id.menu_read -> R.string.my_library_title
                R.id.menu_search -> R.string.search
                R.id.menu_account -> R.string.settings_account
                else -> null
            }

    /**
     * This fallback runs after initDefaults and checkRestoringState, so it also covers a resource
     * name or saved id that is not on the bar.
     */
    private fun setBottomBar() {
        removeExtraPaddingFromNavigationMenuItems()
        bottom_bar.setOnNavigationItemSelectedListener(this)

        if (!bottom_bar.actionIsShownInBottomBar(defaultTabMenuId)) {
            defaultTabMenuId = R.id.menu_shop
        }
    }

    /**
     * setContentView must come first because every later step looks up views; the bar is set up
     * before the pager because fragmentKeys reads its tabs.
     */
    private fun getViews() {
        setContentView(R.layout.activity_home)
        initializeBottomSheet()
        setToolbar()
        setBottomBar()
        setViewPager()
    }

    /**
     * Reuses a fragment already held by the manager under the tag, for example after recreation,
     * instead of adding a second one.
     */
    private fun addSignInFragment() {
        val signInFragmentTemp = supportFragmentManager.findFragmentByTag(
                "SIGN_IN_TAG")
        if (signInFragmentTemp != null) {
            signInFragment = signInFragmentTemp as SignInFragment
        } else {
            val startReadingMessage = getString(R.string.start_reading)
            val sourceView = getString(R.string.zsdk_an_value_sourcescreen_library)
            signInFragment = newInstanceOfSignInFragment(startReadingMessage, sourceView, true)
            FragmentUtils.add(supportFragmentManager, R.id.fragment_container, signInFragment!!,
                    "SIGN_IN_TAG", false)
        }
    }

    private fun initializeBottomSheet() {
        bottomSheetManager = BottomSheetManager(this, zbs_bottom_sheet)
        bottomSheetManager?.initializeBottomSheet()

        ll_cover_for_bottom_sheet?.setOnClickListener (object : View.OnClickListener {
            override fun onClick(view: View) {
                hideBottomSheet()
            }
        })
    }

    /**
     * The cast fails with an exception if the toolbar view is not a CalnovoToolbar.
     */
    private fun setToolbar() {
        toolbar = findViewById<View>(R.id.toolbar) as CalnovoToolbar
        toolbar.setNavigationListener(this)
        toolbar.setBackButtonVisible(true)
        toolbar.setNavigationIcon(R.drawable.ic_material_search)
    }

    private fun setToolbarTitle(title: Int) {
        toolbar.setTitle(getString(title))
    }

    private fun hideToolbarTitle() {
        toolbar.setTitleVisible(false)
    }

    /**
     * The offscreen limit equals the tab count, so pages are not destroyed while the user moves
     * between tabs.
     */
    private fun setViewPager() {
        adapter = HomePagerAdapter(supportFragmentManager, fragmentKeys)
        viewpager.offscreenPageLimit = fragmentKeys.size
        viewpager.adapter = adapter
    }

    /**
     * Ids not shown on the bar fall back to the shop tab.
     */
    private fun selectActionOnBottomBar(menuId: Int) {
        if (bottom_bar.actionIsShownInBottomBar(menuId)) {
            bottom_bar.selectTabByMenuId(menuId)
        } else {
            bottom_bar.selectTabByMenuId(R.id.menu_shop)
        }
    }

    /**
     * When the home tab is shop, the storefront is refreshed before the tab is selected.
     */
    private fun refreshFragment() {
        if (defaultTabMenuId == R.id.menu_shop) {
            (getFragment(FragmentKey.Shop) as? StorefrontFragment)?.refresh()
        }

        selectActionOnBottomBar(defaultTabMenuId)
        val item = bottom_bar.menu.findItem(defaultTabMenuId)
        refreshToolbar(item)
    }

    private fun refreshToolbar(menuId: Int) {
        val item = bottom_bar.menu.findItem(menuId)
        refreshToolbar(item)
    }

    private fun showArchiveConfirmation(publicationName: String?, issueName: String?, isArchived: Boolean) {
        var messageResId = R.string.my_library_issue_unarchive_success
        if (isArchived) {
            messageResId = R.string.my_library_issue_archive_success
        }
        val message = getString(messageResId, publicationName, issueName)
        makeSnackbar(message, Snackbar.LENGTH_LONG, 2)?.show()
    }

    private fun hideOptionsMenu() {
        toolbar.setSearchMode(false)
        enableOptionsMenu = false
        invalidateOptionsMenu()
    }

    private fun showOptionsMenu() {
        toolbar.setSearchMode(true)
        enableOptionsMenu = true
        invalidateOptionsMenu()
    }

    /**
     * Created on first need, then shown.
     */
    private fun showSignInFragment() {
        if (signInFragment == null) {
            addSignInFragment()
        }
        FragmentUtils.show(supportFragmentManager, signInFragment)
    }

    /**
     * Hides by tag, so it works even when the signInFragment field is null.
     */
    private fun hideSignInFragment() {
        FragmentUtils.hide(supportFragmentManager, "SIGN_IN_TAG")
    }

    private fun removeSignInFragment() {
        FragmentUtils.remove(supportFragmentManager, signInFragment)
        signInFragment = null
    }

    /**
     * The cast fails if the extra is missing or of another type.
     */
    private fun showFeaturedArticle(data: Intent?) {
        data?.let {
            val featuredArticleInformation = it.getParcelableExtra<Parcelable>("EXTRA_FEATURED_ARTICLE_BUNDLE_KEY") as FeaturedArticleInformation
            val sourceScreen = getString(R.string.an_value_open_issue_profile_source_screen_conversion_box)
            presenter.openIssueDetail(featuredArticleInformation, sourceScreen)
        }
    }

    private fun refreshLibraryIssues(data: Intent?) {
        if (data != null && data.extras != null) {
            (getFragment(FragmentKey.Read) as? LibraryFragment)?.reloadIssues()
        }
    }

    /**
     * Uses the pager's current position; returns null before the pager exists or when its adapter
     * is not a HomePagerAdapter.
     */
    private fun getCurrentFragment(): Fragment? {
        if (viewpager != null) {
            val currentItem = viewpager?.currentItem

            (viewpager?.adapter as? HomePagerAdapter)?.let {
                return it.getFragment(currentItem as Int)
            }
        }
        return null
    }

    /**
     * Switches without animation.
     */
    private fun setCurrentItem(currentItem: Int) {
        viewpager?.setCurrentItem(currentItem, false)
        this.currentItem = currentItem
    }

    private fun hideLibraryMenuOptions() {
        getLibraryFragment()?.setToolbarMenuVisibility(false)
    }

    private fun showLibraryMenuOptions() {
        getLibraryFragment()?.setToolbarMenuVisibility(true)
    }

    private fun getLibraryFragment(): LibraryFragment? {
        return getFragment(FragmentKey.Read) as? LibraryFragment
    }

    /**
     * Null when the pager's adapter is not a HomePagerAdapter; otherwise whatever the adapter
     * returns for the key.
     */
    private fun getFragment(key: FragmentKey): Fragment? =
            (viewpager.adapter as? HomePagerAdapter)?.getFragment(key)

    /**
     * Null when the key has no position in the adapter; after switching, the sign-in overlay is
     * re-evaluated because it applies only to the library tab.
     */
    internal fun showFragment(key: FragmentKey) =
            getPosition(key)?.let {
                setCurrentItem(it)
                shouldShowSignIn()
            }

    private fun getPosition(key: FragmentKey): Int? =
            (adapter)?.getPosition(key)

    private fun getFragments(): List<Fragment?> =
            fragmentKeys.map(::getFragment)

    /**
     * The Explore key carries whether latest news is included; unknown ids map to Shop.
     */
    private fun getFragmentKeyForMenuItem(id: Int): FragmentKey =
            when (id) {
                R.id.menu_search -> FragmentKey.Search
                R.id.menu_shop -> FragmentKey.Shop
                R.id.menu_account -> FragmentKey.Account
                R.id.menu_explore -> FragmentKey.Explore(presenter.isLatestNewsIncluded())
                R.id.menu_read -> FragmentKey.Read
                else -> FragmentKey.Shop
            }

    /**
     * Library and logged in: hide the overlay, show the library menu. Library and not logged in:
     * show the overlay, hide the menu. Any other tab: hide the overlay.
     */
    private fun shouldShowSignIn() {
        if (getCurrentFragment() is LibraryFragment) {
            if (presenter.isUserLogged()) {
                hideSignInFragment()
                showLibraryMenuOptions()
            } else {
                showSignInFragment()
                hideLibraryMenuOptions()
            }
        } else {
            hideSignInFragment()
        }
    }

    /**
     * Analytics are tracked first; the page switch may be deferred until the adapter has built all
     * fragments.
     */
    private fun onTabClicked(menuItem: MenuItem) {
        trackEventOnTabClicked(menuItem)

        adapter?.let {
            val fragmentKey = getFragmentKeyForMenuItem(menuItem.itemId)

            doOnAdapterCompletedRenderingFragments {
                showFragment(fragmentKey)
            }
        }
    }

    /**
     * If the adapter is not complete, the action waits for an onChanged in which the count equals
     * the number of tab keys. A new click replaces the previous observer, so only the latest
     * waiting action stays registered. The observer is not removed after it fires, so each later
     * change with a full count repeats the action.
     */
    private fun doOnAdapterCompletedRenderingFragments(onCompleted: () -> Unit) {
        adapter?.let { viewPagerAdapter ->
            if (!viewPagerAdapter.isCompleted) {
                adapterDataSetObserver?.let { viewPagerAdapter.unregisterDataSetObserver(it) }
                adapterDataSetObserver = object : DataSetObserver() {
                    override fun onChanged() {
                        super.onChanged()
                        if (adapter?.count == fragmentKeys.size) onCompleted()
                    }
                }

                viewPagerAdapter.registerDataSetObserver(adapterDataSetObserver!!)
            } else {
                onCompleted()
            }
        }
    }

    /**
     * Ids without an event title track nothing.
     */
    private fun trackEventOnTabClicked(menuItem: MenuItem) {
        getTabClickEventTitle(menuItem)?.let { trackTabEvent ->
            val action = getString(trackTabEvent)
            Analytics.trackAction(action = action)
        }
    }

    /**
     * Uses the same Explore title check as getToolbarTitle with the branches swapped, so both
     * agree on which label is showing.
     */
    private fun getTabClickEventTitle(menuItem: MenuItem) =
            when (menuItem.itemId) {
                R.id.menu_shop -> R.string.an_click_menu_shop
                R.id.menu_explore -> if (menuItem.title == getString(R.string.bottom_bar_explore)) {
                    R.string.an_click_menu_explore
                } else {
                    R.string.an_click_latest_news_icon
                }
                R.id.menu_read -> R.string.an_click_menu_read
                R.id.menu_search -> R.string.an_click_search
                R.id.menu_account -> R.string.an_click_menu_more
                else -> null
            }

    private fun isActivityInForeground(): Boolean =
            lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
}
