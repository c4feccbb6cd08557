package com.calnovo.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

/**
 * Stand-in for Facebook's sign-in screen: a plain screen with one e-mail field. Continue returns
 * RESULT_OK with [EXTRA_EMAIL]; back returns RESULT_CANCELED.
 */
class FacebookLoginActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val email = EditText(this).apply { id = android.R.id.edit; hint = "E-mail" }
    setContentView(LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      addView(email)
      addView(Button(context).apply {
        id = android.R.id.button1
        text = "Continue"
        setOnClickListener {
          setResult(RESULT_OK, Intent().putExtra(EXTRA_EMAIL, email.text.toString()))
          finish()
        }
      })
    })
  }

  companion object {
    const val REQUEST_CODE = 64206
    const val EXTRA_EMAIL = "email"
  }
}
