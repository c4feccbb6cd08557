/*
 * Mutable, parcelable library state for one issue. Presenters and fragments change it in place,
 * and the list adapter renders it.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MyLibraryIssueView(
  val issueId: Int,
  val publicationId: Int,
  val name: String,
  val publicationName: String,
  var isArchived: Boolean = false,
  var checkoutExpires: Long? = null,
  var isDownloaded: Boolean = false,
  var isDownloading: Boolean = false,
  var downloadPercent: Int = 0,
  var size: Long = 0,
  var bookmarks: Int = 0
) : Parcelable {
  val isCheckout get() = checkoutExpires != null
  /**
   * A null expiry counts as never expiring. An expiry of 1000 ms read at 2000 ms is expired.
   */
  val isCheckoutExpired get() = (checkoutExpires ?: Long.MAX_VALUE) < System.currentTimeMillis()
  val isDownloadable get() = !isDownloaded && !isCheckoutExpired
}
