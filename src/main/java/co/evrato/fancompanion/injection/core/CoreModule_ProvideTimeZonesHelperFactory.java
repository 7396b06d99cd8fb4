/*
 * Supplies TimeZonesHelper from CoreModule.provideTimeZonesHelper, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.ui.topics.TimeZonesHelper;
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager;
import co.evrato.fancompanion.util.data.SettingsStorageRepository;
import co.evrato.fancompanion.util.data.TimezoneStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * One of its three inputs is TopicsSubscriptionManager. When the provider given is
 * CoreModule_ProvideTopicsSubscriptionManagerFactory, that input is in turn built from
 * FcmSNSManager, so a single get() here can reach down to both FCM SNS storage and settings
 * storage.
 */
public final class CoreModule_ProvideTimeZonesHelperFactory implements Factory<TimeZonesHelper> {

  public final CoreModule coreModule;
  /**
   * In that wiring, settings storage is asked for twice in one get(): once here and once for the
   * SNS manager. The two are the same object only if that binding returns one instance.
   */
  public final Provider<SettingsStorageRepository> settingsDataStorageProvider;
  public final Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider;
  public final Provider<TimezoneStorageRepository> timezoneDataStorageProvider;

  public CoreModule_ProvideTimeZonesHelperFactory(CoreModule coreModule,
      Provider<SettingsStorageRepository> settingsDataStorageProvider,
      Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider,
      Provider<TimezoneStorageRepository> timezoneDataStorageProvider) {
    this.coreModule = coreModule;
    this.settingsDataStorageProvider = settingsDataStorageProvider;
    this.topicsSubscriptionManagerProvider = topicsSubscriptionManagerProvider;
    this.timezoneDataStorageProvider = timezoneDataStorageProvider;
  }

  @Override
  public TimeZonesHelper get() {
    // Resolution order is settings, then the topics subscription manager, then time zone storage,
    // all before the module runs. A throw from any provider leaves the later ones unasked.
    return provideTimeZonesHelper(coreModule, settingsDataStorageProvider.get(), topicsSubscriptionManagerProvider.get(), timezoneDataStorageProvider.get());
  }

  public static CoreModule_ProvideTimeZonesHelperFactory create(CoreModule coreModule,
      Provider<SettingsStorageRepository> settingsDataStorageProvider,
      Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider,
      Provider<TimezoneStorageRepository> timezoneDataStorageProvider) {
    return new CoreModule_ProvideTimeZonesHelperFactory(coreModule, settingsDataStorageProvider, topicsSubscriptionManagerProvider, timezoneDataStorageProvider);
  }

  /**
   * Forwards the three arguments unchecked; only the returned TimeZonesHelper is null-checked.
   */
  public static TimeZonesHelper provideTimeZonesHelper(CoreModule instance,
      SettingsStorageRepository settingsDataStorage,
      TopicsSubscriptionManager topicsSubscriptionManager,
      TimezoneStorageRepository timezoneDataStorage) {
    return Preconditions.checkNotNull(instance.provideTimeZonesHelper(settingsDataStorage, topicsSubscriptionManager, timezoneDataStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
