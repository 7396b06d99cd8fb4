/*
 * Supplies AndroidResourceManager from StorageModule.provideAndroidResourceManager, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.util.AndroidResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Nothing is cached: each get() calls the module again, so any scoping belongs to the component
 * that holds this factory.
 */
public final class StorageModule_ProvideAndroidResourceManagerFactory implements Factory<AndroidResourceManager> {

  /**
   * The same module instance serves every get() call.
   */
  public final StorageModule storageModule;
  /**
   * Resolved at each get(), not at construction.
   */
  public final Provider<RMApplication> applicationProvider;

  public StorageModule_ProvideAndroidResourceManagerFactory(StorageModule storageModule,
      Provider<RMApplication> applicationProvider) {
    this.storageModule = storageModule;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AndroidResourceManager get() {
    // Going through the static method gives both paths the same null check.
    return provideAndroidResourceManager(storageModule, applicationProvider.get());
  }

  /**
   * Same as calling the constructor.
   */
  public static StorageModule_ProvideAndroidResourceManagerFactory create(StorageModule storageModule,
      Provider<RMApplication> applicationProvider) {
    return new StorageModule_ProvideAndroidResourceManagerFactory(storageModule, applicationProvider);
  }

  public static AndroidResourceManager provideAndroidResourceManager(StorageModule instance,
      RMApplication application) {
    // A non-null result passes through unchanged, so callers get the module's own object.
    return Preconditions.checkNotNull(instance.provideAndroidResourceManager(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
