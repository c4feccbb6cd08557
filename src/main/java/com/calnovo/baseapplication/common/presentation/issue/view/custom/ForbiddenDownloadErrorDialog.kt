/*
 * Shows an alert with only an OK button, whose title and message are string resource ids stored in
 * the argument bundle by newInstance, so they survive fragment recreation. onCreateDialog reads
 * the arguments with no fallback, so the dialog must be built through newInstance.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.custom

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class ForbiddenDownloadErrorDialog : DialogFragment() {
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(context)
    .setTitle(arguments!!.getInt(ARG_TITLE))
    .setMessage(arguments!!.getInt(ARG_DESCRIPTION))
    .setPositiveButton(android.R.string.ok, null)
    .create()

  companion object {
    const val TAG = "ForbiddenDownloadErrorDialog"
    private const val ARG_TITLE = "title"
    private const val ARG_DESCRIPTION = "description"

    fun newInstance(titleResId: Int, descriptionResId: Int) = ForbiddenDownloadErrorDialog().apply {
      arguments = Bundle().apply {
        putInt(ARG_TITLE, titleResId)
        putInt(ARG_DESCRIPTION, descriptionResId)
      }
    }
  }
}
