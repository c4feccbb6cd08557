/*
 * Reads feature switches from boolean resources, so each flag follows the build and resource
 * configuration and is read again on every call.
 */
package c.i.d.g.a

import android.content.Context
import com.audiencemedia.app316.R

interface ConfigurationRepository {
  fun isGooglePurchaseEnabled(): Boolean

  fun isNewsstandsDisabled(): Boolean
}

class ConfigurationRepositoryImpl(private val context: Context) : ConfigurationRepository {
  override fun isGooglePurchaseEnabled() = context.resources.getBoolean(R.bool.google_purchase_enabled)

  override fun isNewsstandsDisabled() = context.resources.getBoolean(R.bool.newsstands_disabled)
}
