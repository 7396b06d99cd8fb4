/*
 * Copies the topics helper from its provider into the topicsHelper field of a CaptchaVoteFragment,
 * acting as a Dagger MembersInjector. The static setter can also be called alone to set the field
 * without going through the provider.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.captcha;

import co.evrato.fancompanion.ui.topics.TopicsHelper;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class CaptchaVoteFragment_MembersInjector implements MembersInjector<CaptchaVoteFragment> {
  public final Provider<TopicsHelper> topicsHelperProvider;

  public CaptchaVoteFragment_MembersInjector(Provider<TopicsHelper> topicsHelperProvider) {
    this.topicsHelperProvider = topicsHelperProvider;
  }

  public static MembersInjector<CaptchaVoteFragment> create(Provider<TopicsHelper> topicsHelperProvider) {
    return new CaptchaVoteFragment_MembersInjector(topicsHelperProvider);
  }

  @Override
  public void injectMembers(CaptchaVoteFragment instance) {
    injectTopicsHelper(instance, topicsHelperProvider.get());
  }

  @InjectedFieldSignature("co.evrato.fancompanion.ui.navigation.vote.evrato.captcha.CaptchaVoteFragment.topicsHelper")
  public static void injectTopicsHelper(CaptchaVoteFragment instance, TopicsHelper topicsHelper) {
    instance.topicsHelper = topicsHelper;
  }
}
