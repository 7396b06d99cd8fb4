/*
 * Copies the topics helper from its provider into the topicsHelper field of a
 * RecommendedVideosFragment, acting as a Dagger MembersInjector. The static setter can also be
 * called alone to set the field without going through the provider.
 */
package co.evrato.fancompanion.ui.navigation;

import co.evrato.fancompanion.ui.topics.TopicsHelper;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class RecommendedVideosFragment_MembersInjector implements MembersInjector<RecommendedVideosFragment> {
  public final Provider<TopicsHelper> topicsHelperProvider;

  public RecommendedVideosFragment_MembersInjector(Provider<TopicsHelper> topicsHelperProvider) {
    this.topicsHelperProvider = topicsHelperProvider;
  }

  public static MembersInjector<RecommendedVideosFragment> create(Provider<TopicsHelper> topicsHelperProvider) {
    return new RecommendedVideosFragment_MembersInjector(topicsHelperProvider);
  }

  @Override
  public void injectMembers(RecommendedVideosFragment instance) {
    injectTopicsHelper(instance, topicsHelperProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.ui.navigation.RecommendedVideosFragment.topicsHelper")
  public static void injectTopicsHelper(RecommendedVideosFragment instance, TopicsHelper topicsHelper) {
    instance.topicsHelper = topicsHelper;
  }
}
