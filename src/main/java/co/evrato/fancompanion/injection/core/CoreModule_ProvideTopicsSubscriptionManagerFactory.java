/*
 * Supplies TopicsSubscriptionManager from CoreModule.provideTopicsSubscriptionManager, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.services.fcm.FcmSNSManager;
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager;
import co.evrato.fancompanion.util.data.TopicsStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * It builds the type that the TopicsHelper and TimeZonesHelper factories ask for, and it asks in
 * turn for FcmSNSManager. A get() on either of those factories can therefore reach the SNS
 * manager's storage reads.
 */
public final class CoreModule_ProvideTopicsSubscriptionManagerFactory implements Factory<TopicsSubscriptionManager> {

  public final CoreModule coreModule;
  public final Provider<TopicsStorageRepository> topicsStorageRepositoryProvider;
  public final Provider<FcmSNSManager> snsManagerProvider;

  /**
   * Saves the providers only; nothing is resolved until get().
   */
  public CoreModule_ProvideTopicsSubscriptionManagerFactory(CoreModule coreModule,
      Provider<TopicsStorageRepository> topicsStorageRepositoryProvider,
      Provider<FcmSNSManager> snsManagerProvider) {
    this.coreModule = coreModule;
    this.topicsStorageRepositoryProvider = topicsStorageRepositoryProvider;
    this.snsManagerProvider = snsManagerProvider;
  }

  @Override
  public TopicsSubscriptionManager get() {
    // Topics storage is fetched before the SNS manager. If the SNS manager's provider throws, the
    // topics repository has already been obtained, but provideTopicsSubscriptionManager is not
    // called.
    return provideTopicsSubscriptionManager(coreModule, topicsStorageRepositoryProvider.get(), snsManagerProvider.get());
  }

  public static CoreModule_ProvideTopicsSubscriptionManagerFactory create(CoreModule coreModule,
      Provider<TopicsStorageRepository> topicsStorageRepositoryProvider,
      Provider<FcmSNSManager> snsManagerProvider) {
    return new CoreModule_ProvideTopicsSubscriptionManagerFactory(coreModule, topicsStorageRepositoryProvider, snsManagerProvider);
  }

  /**
   * Takes resolved values for callers that hold them. Neither argument is checked; only the
   * returned manager is.
   */
  public static TopicsSubscriptionManager provideTopicsSubscriptionManager(CoreModule instance,
      TopicsStorageRepository topicsStorageRepository,
      FcmSNSManager snsManager) {
    return Preconditions.checkNotNull(instance.provideTopicsSubscriptionManager(topicsStorageRepository, snsManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
