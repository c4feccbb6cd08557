/*
 * Opens the CalnovoSdk reader with the held Context, either at an issue or at one story inside it.
 * Both calls pass the issue id, and the story variant adds storyId as a third argument.
 */
package c.i.b.c.b.d.k

import android.content.Context
import com.calnovo.sdk.CalnovoSdk

interface CalnovoSdkRepository {
  suspend fun openReader(issueId: Int)
  suspend fun openStoryById(storyId: Int, issueId: Int)
}

class CalnovoSdkRepositoryImpl(private val context: Context) : CalnovoSdkRepository {
  override suspend fun openReader(issueId: Int) = CalnovoSdk.openReader(context, issueId)

  override suspend fun openStoryById(storyId: Int, issueId: Int) = CalnovoSdk.openReader(context, issueId, storyId)
}
