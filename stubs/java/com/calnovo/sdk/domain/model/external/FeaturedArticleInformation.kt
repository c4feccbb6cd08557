package com.calnovo.sdk.domain.model.external

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The SDK stand-in's featured article: a story of an issue.
 */
@Parcelize
data class FeaturedArticleInformation(val issueId: Int, val publicationId: Int, val articleId: Int, val title: String) : Parcelable
