/*
 * Copies the topics helper from its provider into the topicsHelper field of a TwilioVoteFragment,
 * acting as a Dagger MembersInjector. The static setter can also be called alone to set the field
 * without going through the provider.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.twilio;

import co.evrato.fancompanion.ui.topics.TopicsHelper;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class TwilioVoteFragment_MembersInjector implements MembersInjector<TwilioVoteFragment> {
  public final Provider<TopicsHelper> topicsHelperProvider;

  public TwilioVoteFragment_MembersInjector(Provider<TopicsHelper> topicsHelperProvider) {
    this.topicsHelperProvider = topicsHelperProvider;
  }

  public static MembersInjector<TwilioVoteFragment> create(Provider<TopicsHelper> topicsHelperProvider) {
    return new TwilioVoteFragment_MembersInjector(topicsHelperProvider);
  }

  @Override
  public void injectMembers(TwilioVoteFragment instance) {
    injectTopicsHelper(instance, topicsHelperProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment.topicsHelper")
  public static void injectTopicsHelper(TwilioVoteFragment instance, TopicsHelper topicsHelper) {
    instance.topicsHelper = topicsHelper;
  }
}
