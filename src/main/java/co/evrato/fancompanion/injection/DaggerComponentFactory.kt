/*
 * Builds the dependency graph lazily in two layers: first the core component, seeded with the
 * application, then the app component on top of it. Each is built once and cached in its lateinit
 * field, so later calls return the same instance.
 */
package co.evrato.fancompanion.injection

import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.injection.core.CoreComponent
import co.evrato.fancompanion.injection.core.CoreComponentProvider
import co.evrato.fancompanion.injection.core.DaggerCoreComponent

class DaggerComponentFactory(private val app: RMApplication) : CoreComponentProvider {

    override fun provideCoreComponent(): CoreComponent {
        // The isInitialized check means the Dagger builder runs only on the first call, and every
        // caller shares the same singleton-scoped bindings.
        if (!::coreComponent.isInitialized){
            coreComponent = DaggerCoreComponent
                    .builder()
                    .application(app)
                    .build()
        }
        return coreComponent
    }

    fun initAppComponent(): AppComponent {
        if (!::appComponent.isInitialized) {
            appComponent = DaggerAppComponent
                .builder()
                .coreComponent(provideCoreComponent())
                .build()
        }
        return appComponent
    }

    private lateinit var coreComponent: CoreComponent
    private lateinit var appComponent: AppComponent
}
