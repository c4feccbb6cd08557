/*
 * Gives Dagger the HomeView passed to its constructor.
 */
package c.i.b.c.c.e.d.b

import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeView
import dagger.Module
import dagger.Provides

@Module
class HomeModule(private val view: HomeView) {
  @Provides fun view(): HomeView = view
}
