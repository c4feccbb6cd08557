/*
 * Gives Dagger the ChangePasswordView passed to its constructor, so classes in that graph can
 * inject it.
 */
package c.i.b.c.c.e.d.b

import com.calnovo.baseapplication.common.presentation.authentication.view.activity.ChangePasswordView
import dagger.Module
import dagger.Provides

@Module
class ChangePasswordModule(private val view: ChangePasswordView) {
  @Provides fun view(): ChangePasswordView = view
}
