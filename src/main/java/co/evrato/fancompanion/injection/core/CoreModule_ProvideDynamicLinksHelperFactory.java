/*
 * Supplies a DynamicLinksHelper by passing the RMApplication, taken from its provider, to
 * CoreModule. It can be used either as an injectable Factory or through the static
 * provideDynamicLinksHelper method, and it rejects a null result from the module.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.services.links.DynamicLinksHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideDynamicLinksHelperFactory implements Factory<DynamicLinksHelper> {

  public final CoreModule coreModule;
  public final Provider<RMApplication> applicationProvider;

  public CoreModule_ProvideDynamicLinksHelperFactory(CoreModule coreModule,
      Provider<RMApplication> applicationProvider) {
    this.coreModule = coreModule;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DynamicLinksHelper get() {
    // The application is fetched from its provider on every call and nothing is cached here, so
    // each get() asks the module for a helper again.
    return provideDynamicLinksHelper(coreModule, applicationProvider.get());
  }

  public static CoreModule_ProvideDynamicLinksHelperFactory create(CoreModule coreModule,
      Provider<RMApplication> applicationProvider) {
    return new CoreModule_ProvideDynamicLinksHelperFactory(coreModule, applicationProvider);
  }

  public static DynamicLinksHelper provideDynamicLinksHelper(CoreModule instance,
      RMApplication application) {
    // A null from the module throws at once, before it can reach an injection site; the error
    // message is fixed.
    return Preconditions.checkNotNull(instance.provideDynamicLinksHelper(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
