/*
 * Supplies AdvertisingDelegate from CoreModule.provideAdvertisingDelegate, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.util.data.DataStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideAdvertisingDelegateFactory implements Factory<AdvertisingDelegate> {

  public final CoreModule coreModule;
  public final Provider<DataStorageRepository> dataStorageRepositoryProvider;

  public CoreModule_ProvideAdvertisingDelegateFactory(CoreModule coreModule,
      Provider<DataStorageRepository> dataStorageRepositoryProvider) {
    this.coreModule = coreModule;
    this.dataStorageRepositoryProvider = dataStorageRepositoryProvider;
  }

  @Override
  public AdvertisingDelegate get() {
    // Asks the provider for a DataStorageRepository on every call and keeps nothing. Repeated
    // get() calls therefore return whatever the module method returns each time.
    return provideAdvertisingDelegate(coreModule, dataStorageRepositoryProvider.get());
  }

  public static CoreModule_ProvideAdvertisingDelegateFactory create(CoreModule coreModule,
      Provider<DataStorageRepository> dataStorageRepositoryProvider) {
    // Same as calling the constructor. create adds no checks, so null arguments only surface when
    // get() runs.
    return new CoreModule_ProvideAdvertisingDelegateFactory(coreModule, dataStorageRepositoryProvider);
  }

  /**
   * Takes an already resolved repository instead of a provider, for callers that already hold one.
   * The repository argument is passed on unchecked.
   */
  public static AdvertisingDelegate provideAdvertisingDelegate(CoreModule instance,
      DataStorageRepository dataStorageRepository) {
    return Preconditions.checkNotNull(instance.provideAdvertisingDelegate(dataStorageRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
