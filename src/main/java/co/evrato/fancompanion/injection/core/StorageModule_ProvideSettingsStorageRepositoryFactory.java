/*
 * Supplies SettingsStorageRepository from StorageModule.provideSettingsStorageRepository, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.util.data.SettingsStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() calls the module anew; any single-instance behaviour has to come from the component
 * that holds this factory.
 */
public final class StorageModule_ProvideSettingsStorageRepositoryFactory implements Factory<SettingsStorageRepository> {

  /**
   * The same module instance serves every get() call.
   */
  public final StorageModule storageModule;
  /**
   * The application is looked up per get() call.
   */
  public final Provider<RMApplication> applicationProvider;

  public StorageModule_ProvideSettingsStorageRepositoryFactory(StorageModule storageModule,
      Provider<RMApplication> applicationProvider) {
    this.storageModule = storageModule;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SettingsStorageRepository get() {
    // Delegating to the static method keeps the null check in one place for both paths.
    return provideSettingsStorageRepository(storageModule, applicationProvider.get());
  }

  /**
   * Same as calling the constructor.
   */
  public static StorageModule_ProvideSettingsStorageRepositoryFactory create(StorageModule storageModule,
      Provider<RMApplication> applicationProvider) {
    return new StorageModule_ProvideSettingsStorageRepositoryFactory(storageModule, applicationProvider);
  }

  public static SettingsStorageRepository provideSettingsStorageRepository(StorageModule instance,
      RMApplication application) {
    // The module's object is returned unchanged when it is not null.
    return Preconditions.checkNotNull(instance.provideSettingsStorageRepository(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
