/*
 * Library filters. LibraryFragment picks one by tab position, so declaration order must match the
 * tab array.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
enum class LibraryActionMode : Parcelable {
  Magazine,
  Bookmarks,
  Downloaded,
  Archived
}
