/*
 * Supplies TopicsStorageRepository from StorageModule.provideTopicsStorageRepository, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.util.data.TopicsStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() calls the module again with no caching here, so any sharing of the repository is set
 * up by the component.
 */
public final class StorageModule_ProvideTopicsStorageRepositoryFactory implements Factory<TopicsStorageRepository> {

  /**
   * The same module instance serves every get() call.
   */
  public final StorageModule storageModule;
  /**
   * The application is read fresh on each get().
   */
  public final Provider<RMApplication> applicationProvider;

  public StorageModule_ProvideTopicsStorageRepositoryFactory(StorageModule storageModule,
      Provider<RMApplication> applicationProvider) {
    this.storageModule = storageModule;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public TopicsStorageRepository get() {
    // Both paths go through the static method and its null check.
    return provideTopicsStorageRepository(storageModule, applicationProvider.get());
  }

  /**
   * Same as calling the constructor.
   */
  public static StorageModule_ProvideTopicsStorageRepositoryFactory create(StorageModule storageModule,
      Provider<RMApplication> applicationProvider) {
    return new StorageModule_ProvideTopicsStorageRepositoryFactory(storageModule, applicationProvider);
  }

  public static TopicsStorageRepository provideTopicsStorageRepository(StorageModule instance,
      RMApplication application) {
    // A non-null result comes back unchanged.
    return Preconditions.checkNotNull(instance.provideTopicsStorageRepository(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
