package com.calnovo.facebook

import android.app.Activity
import android.os.Bundle

/**
 * Stand-in for Facebook's sign-in screen: no Facebook account is reachable here, so it returns to
 * the caller at once with RESULT_CANCELED. A completed sign-in would hand back [EXTRA_EMAIL].
 */
class FacebookLoginActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setResult(RESULT_CANCELED)
    finish()
  }

  companion object {
    const val REQUEST_CODE = 64206
    const val EXTRA_EMAIL = "email"
  }
}
