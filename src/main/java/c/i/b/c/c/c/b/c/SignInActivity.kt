/*
 * Hosts the sign-in form as a full-screen fragment and passes the Facebook login result on to it.
 * start launches this activity for a result, with the request code and an optional featured
 * article as extras. On success the fragment copies those extras into its RESULT_OK intent.
 */
package c.i.b.c.c.c.b.c

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.facebook.FacebookLoginActivity

class SignInActivity : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Adds the fragment only on a fresh start, because after recreation the fragment manager
    // restores it and adding it again would stack a second copy.
    if (savedInstanceState == null) {
      // embedded=false makes the fragment finish this activity on success instead of calling
      // HomeNavigator.
      supportFragmentManager.beginTransaction().add(android.R.id.content,
        newInstanceOfSignInFragment(getString(R.string.start_reading), getString(R.string.an_value_sign_in_screen), false),
        TAG).commitNow()
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The fragment starts Facebook login through its activity, so the result lands here and is
    // forwarded to the fragment found by TAG.
    if (requestCode == FacebookLoginActivity.REQUEST_CODE) {
      (supportFragmentManager.findFragmentByTag(TAG) as? SignInFragment)?.onFacebookSignInActivityResult(requestCode, resultCode, data)
    }
  }

  companion object {
    private const val TAG = "SIGN_IN_TAG"

    fun start(activity: Activity, requestCode: Int, featuredArticle: Parcelable?) {
      activity.startActivityForResult(Intent(activity, SignInActivity::class.java)
        .putExtra("EXTRA_SPECIFIC_LOGIN_REQUEST_CODE", requestCode)
        .putExtra("EXTRA_FEATURED_ARTICLE_BUNDLE_KEY", featuredArticle), requestCode)
    }
  }
}
