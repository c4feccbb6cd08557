/*
 * Flattens an SDK Issue for lists. toString returns the title, which joins the publication name
 * and issue name with a comma, so ArrayAdapter shows it directly.
 */
package c.i.b.c.c.g.a

import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.Issue

data class IssueItem(val issueId: Int, val publicationId: Int, val title: String) {
  override fun toString() = title
}

fun Issue.toIssueItem() = IssueItem(id, publicationId, "${CalnovoSdk.getPublication(publicationId).name}, $name")
