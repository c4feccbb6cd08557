/*
 * Pairs an issue id with that issue's stories for a table of contents.
 */
package c.i.b.c.b.c

import com.calnovo.sdk.Story

data class IssueTocInformation(val issueId: Int, val stories: List<Story>)
