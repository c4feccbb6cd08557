/*
 * Gives Dagger the IssueProfileView passed to its constructor for injection.
 */
package c.i.b.c.c.e.d.b

import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueProfileView
import dagger.Module
import dagger.Provides

@Module
class IssueProfileModule(private val view: IssueProfileView) {
  @Provides fun view(): IssueProfileView = view
}
