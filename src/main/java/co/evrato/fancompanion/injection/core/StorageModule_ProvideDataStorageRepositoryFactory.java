/*
 * Supplies DataStorageRepository from StorageModule.provideDataStorageRepository, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.util.AndroidResourceManager;
import co.evrato.fancompanion.util.data.DataStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The AndroidResourceManager comes from its provider on each get(); that provider can be a
 * StorageModule_ProvideAndroidResourceManagerFactory, since a Factory is a Provider.
 */
public final class StorageModule_ProvideDataStorageRepositoryFactory implements Factory<DataStorageRepository> {

  /**
   * The same module instance serves every get() call.
   */
  public final StorageModule storageModule;
  /**
   * Resolved at each get(), so a new repository is built around whatever the provider returns at
   * that moment.
   */
  public final Provider<AndroidResourceManager> androidResourceManagerProvider;

  public StorageModule_ProvideDataStorageRepositoryFactory(StorageModule storageModule,
      Provider<AndroidResourceManager> androidResourceManagerProvider) {
    this.storageModule = storageModule;
    this.androidResourceManagerProvider = androidResourceManagerProvider;
  }

  @Override
  public DataStorageRepository get() {
    // The dependency is fetched first, then handed to the static method, so both paths share the
    // null check.
    return provideDataStorageRepository(storageModule, androidResourceManagerProvider.get());
  }

  public static StorageModule_ProvideDataStorageRepositoryFactory create(StorageModule storageModule,
      Provider<AndroidResourceManager> androidResourceManagerProvider) {
    return new StorageModule_ProvideDataStorageRepositoryFactory(storageModule, androidResourceManagerProvider);
  }

  /**
   * A non-null result is returned as it is.
   */
  public static DataStorageRepository provideDataStorageRepository(StorageModule instance,
      AndroidResourceManager androidResourceManager) {
    return Preconditions.checkNotNull(instance.provideDataStorageRepository(androidResourceManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
