/*
 * Builds the account settings screen in code as a vertical list of views that is cleared and
 * rebuilt on every resume, so it matches the current sign-in state after another screen closes.
 * With no signed-in account, only a sign-in button appears. Otherwise the screen shows the email,
 * buttons for changing the password and for payment information, a Wi-Fi-only download switch
 * stored in default shared preferences, and a sign-out button. Payment information is opened for a
 * result, and an OK result shows a two-line confirmation snackbar.
 */
package com.calnovo.baseapplication.common.presentation.settings.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import c.i.b.c.c.c.b.c.SignInActivity
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.ChangePasswordActivity
import com.calnovo.baseapplication.common.presentation.mylibrary.view.MyLibraryIssuesByTitlePresenter.Companion.PREF_DOWNLOAD_WIFI_ONLY
import com.calnovo.baseapplication.common.presentation.settings.view.activity.PaymentSummaryActivity
import com.calnovo.common.presentation.extensions.makeSnackbar
import com.calnovo.sdk.CalnovoSdk
import com.google.android.material.snackbar.Snackbar

/**
 * Request code matched in onActivityResult; any other code, or a result that is not OK, is
 * ignored.
 */
private const val REQUEST_PAYMENT_SUMMARY = 1007

class AccountFragment : Fragment() {
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    LinearLayout(inflater.context).apply {
      orientation = LinearLayout.VERTICAL
      setPadding(48, 48, 48, 48)
    }

  override fun onResume() {
    super.onResume()
    build()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == REQUEST_PAYMENT_SUMMARY && resultCode == Activity.RESULT_OK) {
      activity?.makeSnackbar(getString(R.string.payment_info_updated), Snackbar.LENGTH_LONG, 2)?.show()
    }
  }

  private fun build() {
    val layout = view as LinearLayout
    // Every child is removed first, so repeated calls never stack duplicate rows.
    layout.removeAllViews()
    fun button(textId: Int, onClick: () -> Unit) = layout.addView(Button(context).apply {
      setText(textId)
      setOnClickListener { onClick() }
    })
    // When nobody is signed in, the elvis branch adds only the sign-in button and returns, because
    // button returns Unit just as build does.
    val account = CalnovoSdk.signedInAccount
      ?: return button(R.string.sign_in) { SignInActivity.start(requireActivity(), 1001, null) }
    layout.addView(TextView(context).apply { text = getString(R.string.signed_in_as, account.email) })
    button(R.string.change_password) { startActivity(Intent(context, ChangePasswordActivity::class.java)) }
    button(R.string.payment_info_title) {
      startActivityForResult(Intent(context, PaymentSummaryActivity::class.java)
        .putExtra("EXTRA_PARAM_PAYMENT_SOURCE_SCREEN", getString(R.string.an_account)), REQUEST_PAYMENT_SUMMARY)
    }
    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    layout.addView(SwitchCompat(requireContext()).apply {
      setText(R.string.download_wifi_only)
      // The switch starts from the stored value, false when the key was never written, and each
      // toggle writes straight back under the key declared on the library presenter.
      isChecked = preferences.getBoolean(PREF_DOWNLOAD_WIFI_ONLY, false)
      setOnCheckedChangeListener { _, checked -> preferences.edit().putBoolean(PREF_DOWNLOAD_WIFI_ONLY, checked).apply() }
    })
    button(R.string.sign_out) {
      CalnovoSdk.signOut()
      // onResume does not run again after sign-out, so build is called directly to swap in the
      // signed-out layout.
      build()
    }
  }
}
