/*
 * Callback contracts for per-issue download state changes and for entering and leaving multiselect
 * mode.
 */
package com.calnovo.baseapplication.common.presentation.listener

interface DownloadListener {
  fun onDownloadRequested(issueId: Int)
  fun onDownloadStart(issueId: Int)
}

interface MultiselectListener {
  fun onMultiselectStarted()
  fun onMultiselectFinished()
}
