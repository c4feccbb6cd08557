package com.calnovo.baseapplication.common.presentation.mylibrary.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The library's tabs, each with its own bulk actions.
 */
@Parcelize
enum class LibraryActionMode : Parcelable {
    Magazine,
    Bookmarks,
    Downloaded,
    Archived
}
