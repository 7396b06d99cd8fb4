/*
 * Supplies FeatureCheckerDelegate from CoreModule.provideFeatureCheckerDelegate, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.util.FeatureCheckerDelegate;
import co.evrato.fancompanion.util.data.DataStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Needs two dependencies besides the module. Both are resolved through providers when get() runs,
 * not when the factory is built.
 */
public final class CoreModule_ProvideFeatureCheckerDelegateFactory implements Factory<FeatureCheckerDelegate> {

  public final CoreModule coreModule;
  public final Provider<DataStorageRepository> dataStorageRepositoryProvider;
  /**
   * Typed as RMApplication rather than a plain Context, so only that application class can satisfy
   * it.
   */
  public final Provider<RMApplication> applicationProvider;

  /**
   * Stores the providers without calling them, so building the factory does no work and cannot
   * fail on a missing dependency.
   */
  public CoreModule_ProvideFeatureCheckerDelegateFactory(CoreModule coreModule,
      Provider<DataStorageRepository> dataStorageRepositoryProvider,
      Provider<RMApplication> applicationProvider) {
    this.coreModule = coreModule;
    this.dataStorageRepositoryProvider = dataStorageRepositoryProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FeatureCheckerDelegate get() {
    // Resolves the repository first and the application second, both before the module method
    // runs. If either provider throws, provideFeatureCheckerDelegate is never called.
    return provideFeatureCheckerDelegate(coreModule, dataStorageRepositoryProvider.get(), applicationProvider.get());
  }

  public static CoreModule_ProvideFeatureCheckerDelegateFactory create(CoreModule coreModule,
      Provider<DataStorageRepository> dataStorageRepositoryProvider,
      Provider<RMApplication> applicationProvider) {
    return new CoreModule_ProvideFeatureCheckerDelegateFactory(coreModule, dataStorageRepositoryProvider, applicationProvider);
  }

  /**
   * Arguments are passed on unchecked; only the module's result is null-checked.
   */
  public static FeatureCheckerDelegate provideFeatureCheckerDelegate(CoreModule instance,
      DataStorageRepository dataStorageRepository,
      RMApplication application) {
    return Preconditions.checkNotNull(instance.provideFeatureCheckerDelegate(dataStorageRepository, application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
