/*
 * Runs the contextual bulk-action bar for a library screen. It inflates one menu holding download,
 * archive, unarchive and delete items. For the LibraryActionMode given at construction, it hides
 * some items and tints, enables and binds the rest to Listener callbacks. Enabled state is read
 * from enabledIconsMap, which the owner fills through the set...Enabled methods. Those values
 * reach the menu only when onPrepareActionMode or onSelectedItemsChanged runs setupActionMode, so
 * flags should be set before asking for a refresh.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.custom

import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

import com.calnovo.baseapplication.common.presentation.mylibrary.model.LibraryActionMode
import c.i.b.c.c.e.e.tintIcon

import com.audiencemedia.app316.R

class MyLibraryActionModeCallback(
    private val context: Context?,
    private val libraryActionMode: LibraryActionMode,
    private val myLibraryActionModeListener: Listener
) : ActionMode.Callback {

    /**
     * The four click lambdas stay null until setupActionMode first runs, so a click before that is
     * a silent no-op because of the safe-call invoke.
     */
    private var downloadActionListener: (() -> Unit)? = null
    private var archiveActionListener: (() -> Unit)? = null
    private var deleteActionListener: (() -> Unit)? = null
    private var unArchiveActionListener: (() -> Unit)? = null

    /**
     * Missing keys count as disabled, so every item starts disabled until the owner calls a
     * setter.
     */
    private val enabledIconsMap = mutableMapOf<Int, Boolean>()

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        setupActionMode(menu)
        return false
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.menu_my_library_bulk, menu)
        return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // Only the four known ids report the click as handled with true; any other id returns
        // false and leaves it to the system.
        when (item.itemId) {
            R.id.action_download -> {
                downloadActionListener?.invoke()
            }
            R.id.action_archive -> {
                archiveActionListener?.invoke()
            }
            R.id.action_unarchive -> {
                unArchiveActionListener?.invoke()
            }
            R.id.action_delete -> {
                deleteActionListener?.invoke()
            }
            else -> return false
        }
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        myLibraryActionModeListener.onDestroyActionMode()
    }

    /**
     * The owner calls this after the selection changes, so icons and enabled flags are rebuilt
     * from whatever enabledIconsMap holds at that moment.
     */
    fun onSelectedItemsChanged(menu: Menu) {
        setupActionMode(menu)
    }

    /**
     * Each branch reassigns all four lambdas, hidden items included, so no stale callback from an
     * earlier setup can survive.
     */
    private fun setupActionMode(menu: Menu) {
        when (libraryActionMode) {
            LibraryActionMode.Magazine -> {
                setUpMagazineActionMode(menu)
            }
            LibraryActionMode.Bookmarks -> {
                setUpBookmarksActionMode(menu)
            }
            LibraryActionMode.Downloaded -> {
                setUpDownloadedActionMode(menu)
            }
            LibraryActionMode.Archived -> {
                setUpArchivedActionMode(menu)
            }
        }
    }

    /**
     * Magazine mode shows download, archive and delete and hides unarchive.
     */
    private fun setUpMagazineActionMode(menu: Menu) {
        menu.findItem(R.id.action_download).let { item ->
            setupMenuItem(item, R.drawable.ic_action_download, isDownloadMenuItemEnabled())
            downloadActionListener = {
                myLibraryActionModeListener.onBulkDownloadClicked(libraryActionMode)
            }
        }
        menu.findItem(R.id.action_archive).let { item ->
            setupMenuItem(item, R.drawable.ic_action_archive, isArchiveMenuItemEnabled())
            archiveActionListener = {
                myLibraryActionModeListener.onBulkArchivedClicked(libraryActionMode)
            }
        }
        // A hidden item still gets an empty lambda, so a stray click on it does nothing.
        menu.findItem(R.id.action_unarchive).apply {
            isVisible = false
            unArchiveActionListener = {}
        }
        menu.findItem(R.id.action_delete).let { item ->
            setupMenuItem(item, R.drawable.ic_action_delete, isDeleteMenuItemEnabled())
            deleteActionListener = {
                myLibraryActionModeListener.onBulkDeleteClicked(libraryActionMode)
            }
        }
    }

    /**
     * Bookmarks mode allows only delete, and it forces that item visible before tinting it.
     */
    private fun setUpBookmarksActionMode(menu: Menu) {
        menu.findItem(R.id.action_download).apply {
            isVisible = false
            downloadActionListener = {}
        }
        menu.findItem(R.id.action_archive).apply {
            isVisible = false
            archiveActionListener = {}
        }
        menu.findItem(R.id.action_unarchive).apply {
            isVisible = false
            unArchiveActionListener = {}
        }
        menu.findItem(R.id.action_delete).apply {
            isVisible = true
            setupMenuItem(this, R.drawable.ic_action_delete, isDeleteMenuItemEnabled())
            deleteActionListener = {
                myLibraryActionModeListener.onBulkDeleteClicked(libraryActionMode)
            }
        }
    }

    /**
     * Downloaded mode hides download, because those items are already local, and offers archive,
     * unarchive and delete.
     */
    private fun setUpDownloadedActionMode(menu: Menu) {
        menu.findItem(R.id.action_download).apply {
            isVisible = false
            downloadActionListener = {}
        }
        menu.findItem(R.id.action_archive).let { item ->
            setupMenuItem(item, R.drawable.ic_action_archive, isArchiveMenuItemEnabled())
            archiveActionListener = {
                myLibraryActionModeListener.onBulkArchivedClicked(libraryActionMode)
            }
        }
        menu.findItem(R.id.action_unarchive).let { item ->
            setupMenuItem(item, R.drawable.ic_action_unarchive, isUnarchiveMenuItemEnabled())
            unArchiveActionListener = {
                myLibraryActionModeListener.onBulkUnArchivedClicked(libraryActionMode)
            }
        }
        menu.findItem(R.id.action_delete).let { item ->
            setupMenuItem(item, R.drawable.ic_action_delete, isDeleteMenuItemEnabled())
            deleteActionListener = {
                myLibraryActionModeListener.onBulkDeleteClicked(libraryActionMode)
            }
        }
    }

    /**
     * Archived mode hides archive and offers download, unarchive and delete.
     */
    private fun setUpArchivedActionMode(menu: Menu) {
        menu.findItem(R.id.action_download).let { item ->
            setupMenuItem(item, R.drawable.ic_action_download, isDownloadMenuItemEnabled())
            downloadActionListener = {
                myLibraryActionModeListener.onBulkDownloadClicked(libraryActionMode)
            }
        }
        menu.findItem(R.id.action_archive).apply {
            isVisible = false
            archiveActionListener = {}
        }
        menu.findItem(R.id.action_unarchive).let { item ->
            setupMenuItem(item, R.drawable.ic_action_unarchive, isUnarchiveMenuItemEnabled())
            unArchiveActionListener = {
                myLibraryActionModeListener.onBulkUnArchivedClicked(libraryActionMode)
            }
        }
        menu.findItem(R.id.action_delete).let { item ->
            setupMenuItem(item, R.drawable.ic_action_delete, isDeleteMenuItemEnabled())
            deleteActionListener = {
                myLibraryActionModeListener.onBulkDeleteClicked(libraryActionMode)
            }
        }
    }

    /**
     * Chooses the enabled or disabled colour from the flag and applies the flag to the item. It
     * swaps in a tinted icon only when context is non-null and tintIcon returns a drawable;
     * otherwise the old icon stays. For example, isEnabled = false greys the icon and makes the
     * item unclickable.
     */
    private fun setupMenuItem(item: MenuItem, iconRef: Int, isEnabled: Boolean) {
        val colorId = if (isEnabled) {
            R.color.action_mode_button_enabled
        } else {
            R.color.action_mode_button_disabled
        }
        item.isEnabled = isEnabled
        context?.tintIcon(iconRef, colorId)?.run {
            item.icon = this
        }
    }

    /**
     * Only stores the flag; the visible menu changes on the next setupActionMode pass.
     */
    fun setDownloadMenuItemEnabled(isEnabled: Boolean) {
        enabledIconsMap[DOWNLOAD_ICON] = isEnabled
    }

    /**
     * Falls back to false when the download flag was never set.
     */
    fun isDownloadMenuItemEnabled() = enabledIconsMap[DOWNLOAD_ICON] ?: false

    fun setDeleteMenuItemEnabled(isEnabled: Boolean) {
        enabledIconsMap[DELETE_ICON] = isEnabled
    }

    /**
     * Falls back to false when the delete flag was never set.
     */
    fun isDeleteMenuItemEnabled() = enabledIconsMap[DELETE_ICON] ?: false

    fun setArchiveMenuItemEnabled(isEnabled: Boolean) {
        enabledIconsMap[ARCHIVE_ICON] = isEnabled
    }

    /**
     * Falls back to false when the archive flag was never set.
     */
    fun isArchiveMenuItemEnabled() = enabledIconsMap[ARCHIVE_ICON] ?: false

    fun setUnarchiveMenuItemEnabled(isEnabled: Boolean) {
        enabledIconsMap[UNARCHIVE_ICON] = isEnabled
    }

    /**
     * Falls back to false when the unarchive flag was never set.
     */
    fun isUnarchiveMenuItemEnabled() = enabledIconsMap[UNARCHIVE_ICON] ?: false

    /**
     * Each bulk callback gets the mode this instance was built with, so one listener can tell
     * which library tab sent the action.
     */
    interface Listener {
        fun onBulkDownloadClicked(libraryActionMode: LibraryActionMode)
        fun onBulkArchivedClicked(libraryActionMode: LibraryActionMode)
        fun onBulkUnArchivedClicked(libraryActionMode: LibraryActionMode)
        fun onBulkDeleteClicked(libraryActionMode: LibraryActionMode)
        /**
         * Called from onDestroyActionMode so the owner can clear its selection state.
         */
        fun onDestroyActionMode()
    }

    companion object {
        // Keys of enabledIconsMap
        private const val DOWNLOAD_ICON = 0
        private const val DELETE_ICON = 1
        private const val ARCHIVE_ICON = 2
        private const val UNARCHIVE_ICON = 3
    }
}
