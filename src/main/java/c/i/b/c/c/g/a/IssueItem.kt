package c.i.b.c.c.g.a

import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.Issue

/**
 * An issue in a list, with the text that the list shows for it.
 */
data class IssueItem(val issueId: Int, val publicationId: Int, val title: String) {
    override fun toString() = title
}

/**
 * Asks the platform for the publication's name: off the main thread.
 */
fun Issue.toIssueItem() = IssueItem(id, publicationId, "${CalnovoSdk.getPublication(publicationId).name}, $name")
