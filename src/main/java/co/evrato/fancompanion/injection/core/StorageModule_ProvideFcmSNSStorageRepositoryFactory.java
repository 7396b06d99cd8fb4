/*
 * Supplies FcmSNSStorageRepository from StorageModule.provideFcmSNSStorageRepository, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * No caching: each get() asks the module again, so how many repositories exist depends on how the
 * component wraps this factory.
 */
public final class StorageModule_ProvideFcmSNSStorageRepositoryFactory implements Factory<FcmSNSStorageRepository> {

  /**
   * The same module instance serves every get() call.
   */
  public final StorageModule storageModule;
  /**
   * Resolved at each get(), not when the factory is built.
   */
  public final Provider<RMApplication> applicationProvider;

  public StorageModule_ProvideFcmSNSStorageRepositoryFactory(StorageModule storageModule,
      Provider<RMApplication> applicationProvider) {
    this.storageModule = storageModule;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FcmSNSStorageRepository get() {
    // Going through the static method gives both paths the same null check.
    return provideFcmSNSStorageRepository(storageModule, applicationProvider.get());
  }

  /**
   * Same as calling the constructor.
   */
  public static StorageModule_ProvideFcmSNSStorageRepositoryFactory create(StorageModule storageModule,
      Provider<RMApplication> applicationProvider) {
    return new StorageModule_ProvideFcmSNSStorageRepositoryFactory(storageModule, applicationProvider);
  }

  public static FcmSNSStorageRepository provideFcmSNSStorageRepository(StorageModule instance,
      RMApplication application) {
    // A non-null result passes through unchanged.
    return Preconditions.checkNotNull(instance.provideFcmSNSStorageRepository(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
