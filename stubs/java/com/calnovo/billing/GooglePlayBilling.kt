package com.calnovo.billing

/**
 * Stand-in for Google Play billing: every purchase answers unpaid.
 */
object GooglePlayBilling {
  fun purchase(productId: Int): Boolean = false
}
