/*
 * The screens' graph, built on the CoreComponent: it injects the screens' @Inject fields with the
 * core bindings, so the core singletons are shared by every screen.
 */
package co.evrato.fancompanion.injection

import co.evrato.fancompanion.injection.core.CoreComponent
import co.evrato.fancompanion.react.core.ReactFragmentActivity
import co.evrato.fancompanion.ui.navigation.RecommendedVideosFragment
import co.evrato.fancompanion.ui.navigation.developer.DevMenuFragment
import co.evrato.fancompanion.ui.navigation.vote.evrato.captcha.CaptchaVoteFragment
import co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment
import dagger.Component
import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AppScope

@AppScope
@Component(dependencies = [CoreComponent::class])
interface AppComponent {

    fun inject(activity: ReactFragmentActivity)

    fun inject(fragment: DevMenuFragment)

    fun inject(fragment: RecommendedVideosFragment)

    fun inject(fragment: CaptchaVoteFragment)

    fun inject(fragment: TwilioVoteFragment)
}
