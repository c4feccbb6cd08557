/*
 * Runs the email/password and Facebook sign-in form. Both paths go through signIn, which hides the
 * old error, asks a HomeProgress host for blocking progress and runs the SDK call on IO. Back on
 * the main thread it either tracks the sign-in and hands control back, or shows a message that
 * fits the failure. The arguments decide the message, the analytics source screen, and whether
 * success calls HomeNavigator.onLoginDone or finishes the host with RESULT_OK.
 */
package c.i.b.c.c.c.b.c

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import c.i.b.c.c.e.g.inBackground
import c.i.b.c.c.e.h.CommonUtils
import c.i.b.c.c.h.HomeNavigator
import c.i.b.c.c.h.HomeProgress
import com.audiencemedia.app316.R
import com.calnovo.analytics.AnalyticsTracker
import com.calnovo.common.presentation.extensions.show
import com.calnovo.facebook.FacebookLoginActivity
import com.calnovo.sdk.CalnovoApiException
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.NoNetworkException
import kotlinx.android.synthetic.main.fragment_sign_in.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

private const val ARG_MESSAGE = "message"
private const val ARG_SOURCE_SCREEN = "source_screen"
private const val ARG_EMBEDDED = "embedded"

/**
 * Build the fragment through this factory. onViewCreated and signIn read the arguments with !!, so
 * a fragment without them crashes.
 */
fun newInstanceOfSignInFragment(message: String, sourceScreen: String, embedded: Boolean) = SignInFragment().apply {
  arguments = Bundle().apply {
    putString(ARG_MESSAGE, message)
    putString(ARG_SOURCE_SCREEN, sourceScreen)
    putBoolean(ARG_EMBEDDED, embedded)
  }
}

class SignInFragment : Fragment() {
  /**
   * A MainScope, so results reach the views on the main thread. onDestroy cancels it, so a pending
   * sign-in stops once the fragment is destroyed.
   */
  private val scope = MainScope()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.fragment_sign_in, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    sign_in_message.text = arguments!!.getString(ARG_MESSAGE)
    sign_in_button.setOnClickListener {
      // The text is read at click time and captured, so later edits don't change an attempt
      // already running.
      val email = sign_in_email.text.toString()
      val password = sign_in_password.text.toString()
      signIn { CalnovoSdk.signIn(email, password) }
    }
    sign_in_facebook.setOnClickListener {
      // Started on the activity, not the fragment, so the result goes to the host's
      // onActivityResult, which calls onFacebookSignInActivityResult.
      requireActivity().startActivityForResult(Intent(context, FacebookLoginActivity::class.java), FacebookLoginActivity.REQUEST_CODE)
    }
  }

  override fun onDestroy() {
    scope.cancel()
    super.onDestroy()
  }

  fun onFacebookSignInActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    val email = data?.getStringExtra(FacebookLoginActivity.EXTRA_EMAIL)
    // Needs both RESULT_OK and an email. A missing email is treated as a cancelled sign-in.
    if (resultCode == Activity.RESULT_OK && email != null) signIn { CalnovoSdk.signInWithFacebook(email) }
    else showError(getString(R.string.facebook_sign_in_cancelled))
  }

  private fun signIn(call: () -> Unit) {
    // Clearing the old error first means a retry doesn't show the previous message under the
    // progress.
    sign_in_error.visibility = View.GONE
    (activity as? HomeProgress)?.showBlockingProgress()
    scope.launch {
      val result = inBackground(call)
      (activity as? HomeProgress)?.hideBlockingProgress()
      result.onSuccess {
        AnalyticsTracker.trackAction(getString(R.string.an_action_sign_in),
          mapOf(getString(R.string.an_param_source_screen) to arguments!!.getString(ARG_SOURCE_SCREEN).orEmpty()))
        val activity = requireActivity()
        // Embedded hosts get onLoginDone. A host that is not a HomeNavigator gets no call.
        if (arguments!!.getBoolean(ARG_EMBEDDED)) (activity as? HomeNavigator)?.onLoginDone()
        else activity.run {
          // Copies the launching intent's extras, such as the request code and featured article,
          // into the result.
          setResult(Activity.RESULT_OK, Intent().putExtras(intent))
          finish()
        }
      }.onFailure {
        // NoNetworkException and CalnovoApiException get their own text. Any other exception shows
        // the generic message.
        showError(when (it) {
          is NoNetworkException -> getString(R.string.network_error)
          is CalnovoApiException -> CommonUtils.getErrorFromResource(requireContext(), it.errorCode, it.errorDescription)
          else -> getString(R.string.unexpected_error)
        })
      }
    }
  }

  private fun showError(message: String) {
    sign_in_error.text = message
    sign_in_error.show()
  }
}
