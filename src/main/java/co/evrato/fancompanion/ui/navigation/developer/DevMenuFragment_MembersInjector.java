/*
 * Copies the topic subscription manager from its provider into the mTopicsSubscriptionManager
 * field of a DevMenuFragment, acting as a Dagger MembersInjector. The static setter can also be
 * called alone to set the field without going through the provider.
 */
package co.evrato.fancompanion.ui.navigation.developer;

import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class DevMenuFragment_MembersInjector implements MembersInjector<DevMenuFragment> {
  public final Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider;

  public DevMenuFragment_MembersInjector(Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider) {
    this.topicsSubscriptionManagerProvider = topicsSubscriptionManagerProvider;
  }

  public static MembersInjector<DevMenuFragment> create(Provider<TopicsSubscriptionManager> topicsSubscriptionManagerProvider) {
    return new DevMenuFragment_MembersInjector(topicsSubscriptionManagerProvider);
  }

  @Override
  public void injectMembers(DevMenuFragment instance) {
    injectMTopicsSubscriptionManager(instance, topicsSubscriptionManagerProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.ui.navigation.developer.DevMenuFragment.mTopicsSubscriptionManager")
  public static void injectMTopicsSubscriptionManager(DevMenuFragment instance, TopicsSubscriptionManager topicsSubscriptionManager) {
    instance.mTopicsSubscriptionManager = topicsSubscriptionManager;
  }
}
