/*
 * Supplies TimezoneStorageRepository from StorageModule.provideTimezoneStorageRepository, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.util.data.TimezoneStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Nothing is kept between calls: each get() asks the module for a fresh result, so scoping is up
 * to the component.
 */
public final class StorageModule_ProvideTimezoneStorageRepositoryFactory implements Factory<TimezoneStorageRepository> {

  /**
   * The same module instance serves every get() call.
   */
  public final StorageModule storageModule;
  /**
   * The application is resolved per get(), not at construction.
   */
  public final Provider<RMApplication> applicationProvider;

  public StorageModule_ProvideTimezoneStorageRepositoryFactory(StorageModule storageModule,
      Provider<RMApplication> applicationProvider) {
    this.storageModule = storageModule;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public TimezoneStorageRepository get() {
    // Shares the static method's null check with direct callers.
    return provideTimezoneStorageRepository(storageModule, applicationProvider.get());
  }

  /**
   * Same as calling the constructor.
   */
  public static StorageModule_ProvideTimezoneStorageRepositoryFactory create(StorageModule storageModule,
      Provider<RMApplication> applicationProvider) {
    return new StorageModule_ProvideTimezoneStorageRepositoryFactory(storageModule, applicationProvider);
  }

  public static TimezoneStorageRepository provideTimezoneStorageRepository(StorageModule instance,
      RMApplication application) {
    // A non-null result passes through unchanged.
    return Preconditions.checkNotNull(instance.provideTimezoneStorageRepository(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
