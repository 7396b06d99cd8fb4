/*
 * Supplies FcmSNSManager from CoreModule.provideSNSManager, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.services.fcm.FcmSNSManager;
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository;
import co.evrato.fancompanion.util.data.SettingsStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds FcmSNSManager from two storage repositories. The factory itself holds no manager, so
 * whether users share one manager depends on the scoping applied where this factory is wired.
 */
public final class CoreModule_ProvideSNSManagerFactory implements Factory<FcmSNSManager> {

  public final CoreModule coreModule;
  /**
   * Named for settings data storage but typed SettingsStorageRepository. The same repository type
   * also feeds the TimeZonesHelper factory.
   */
  public final Provider<SettingsStorageRepository> settingsDataStorageProvider;
  public final Provider<FcmSNSStorageRepository> fcmSNSStorageRepositoryProvider;

  /**
   * Keeps the providers without resolving them, so construction cannot fail on a dependency.
   */
  public CoreModule_ProvideSNSManagerFactory(CoreModule coreModule,
      Provider<SettingsStorageRepository> settingsDataStorageProvider,
      Provider<FcmSNSStorageRepository> fcmSNSStorageRepositoryProvider) {
    this.coreModule = coreModule;
    this.settingsDataStorageProvider = settingsDataStorageProvider;
    this.fcmSNSStorageRepositoryProvider = fcmSNSStorageRepositoryProvider;
  }

  @Override
  public FcmSNSManager get() {
    // The settings repository is fetched before the SNS storage repository, and both before
    // provideSNSManager runs. An exception from either provider stops the call at that point.
    return provideSNSManager(coreModule, settingsDataStorageProvider.get(), fcmSNSStorageRepositoryProvider.get());
  }

  public static CoreModule_ProvideSNSManagerFactory create(CoreModule coreModule,
      Provider<SettingsStorageRepository> settingsDataStorageProvider,
      Provider<FcmSNSStorageRepository> fcmSNSStorageRepositoryProvider) {
    return new CoreModule_ProvideSNSManagerFactory(coreModule, settingsDataStorageProvider, fcmSNSStorageRepositoryProvider);
  }

  /**
   * Passes its arguments on as given; only the module's result is checked for null.
   */
  public static FcmSNSManager provideSNSManager(CoreModule instance,
      SettingsStorageRepository settingsDataStorage,
      FcmSNSStorageRepository fcmSNSStorageRepository) {
    return Preconditions.checkNotNull(instance.provideSNSManager(settingsDataStorage, fcmSNSStorageRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
