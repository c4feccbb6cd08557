/*
 * Gives Dagger the IssueListView that IssueListPresenter injects.
 */
package c.i.b.c.c.e.d.b

import c.i.b.c.c.d.a.IssueListView
import dagger.Module
import dagger.Provides

@Module
class IssueListModule(private val view: IssueListView) {
  @Provides fun view(): IssueListView = view
}
