package c.i.b.c.b.c

import com.calnovo.sdk.Story

/**
 * The table of contents of one issue.
 */
data class IssueTocInformation(val issueId: Int, val stories: List<Story>)
