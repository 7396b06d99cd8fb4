/*
 * Supplies TopicsHelper from CoreModule.provideTopicsHelper, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.ui.topics.TopicsHelper;
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Has a single dependency, the topics subscription manager, fetched from its provider only when
 * get() is called.
 */
public final class CoreModule_ProvideTopicsHelperFactory implements Factory<TopicsHelper> {

  public final CoreModule coreModule;
  public final Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider;

  public CoreModule_ProvideTopicsHelperFactory(CoreModule coreModule,
      Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider) {
    this.coreModule = coreModule;
    this.topicsSubscriptionManagerProvider = topicsSubscriptionManagerProvider;
  }

  @Override
  public TopicsHelper get() {
    // Every call asks the provider again. If that provider is
    // CoreModule_ProvideTopicsSubscriptionManagerFactory used directly, which keeps no instance,
    // each TopicsHelper gets its own manager and, through it, its own FcmSNSManager lookup.
    return provideTopicsHelper(coreModule, topicsSubscriptionManagerProvider.get());
  }

  public static CoreModule_ProvideTopicsHelperFactory create(CoreModule coreModule,
      Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider) {
    return new CoreModule_ProvideTopicsHelperFactory(coreModule, topicsSubscriptionManagerProvider);
  }

  /**
   * For callers that already hold the manager. The argument is not checked; only the result is.
   */
  public static TopicsHelper provideTopicsHelper(CoreModule instance,
      TopicsSubscriptionManager topicsSubscriptionManager) {
    return Preconditions.checkNotNull(instance.provideTopicsHelper(topicsSubscriptionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
