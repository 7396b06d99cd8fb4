/*
 * The AppComponent over one CoreComponent: each inject call asks the core component's getters for
 * the values and sets them through the members injector's static setters, so scoped bindings come
 * back as the core's shared instances and unscoped ones are built anew. Instances come from
 * builder(), which needs coreComponent(...) before build().
 */
package co.evrato.fancompanion.injection;

import co.evrato.fancompanion.injection.core.CoreComponent;
import co.evrato.fancompanion.react.core.ReactFragmentActivity;
import co.evrato.fancompanion.react.core.ReactFragmentActivity_MembersInjector;
import co.evrato.fancompanion.ui.navigation.RecommendedVideosFragment;
import co.evrato.fancompanion.ui.navigation.RecommendedVideosFragment_MembersInjector;
import co.evrato.fancompanion.ui.navigation.developer.DevMenuFragment;
import co.evrato.fancompanion.ui.navigation.developer.DevMenuFragment_MembersInjector;
import co.evrato.fancompanion.ui.navigation.vote.evrato.captcha.CaptchaVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.captcha.CaptchaVoteFragment_MembersInjector;
import co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment_MembersInjector;

import dagger.internal.Preconditions;

/**
 * Keeps no providers or cached values of its own. Each inject call reads the core getters afresh,
 * so whether two screens get the same object is decided only by the CoreComponent.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Set once in the constructor and read by every inject helper below.
   */
  public final CoreComponent coreComponent;

  /**
   * No null check here; the checked path is builder().coreComponent(...).build(). A null passed
   * straight to this constructor only fails later, at the first inject call, when a getter is
   * called on it.
   */
  public DaggerAppComponent(CoreComponent coreComponentParam) {
    this.coreComponent = coreComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each public inject forwards to a private helper that returns the same instance. That return
   * value is dropped, so callers only see the fields the helper set.
   */
  @Override
  public void inject(ReactFragmentActivity activity) {
    injectReactFragmentActivity(activity);
  }

  @Override
  public void inject(DevMenuFragment fragment) {
    injectDevMenuFragment(fragment);
  }

  @Override
  public void inject(RecommendedVideosFragment fragment) {
    injectRecommendedVideosFragment(fragment);
  }

  @Override
  public void inject(CaptchaVoteFragment fragment) {
    injectCaptchaVoteFragment(fragment);
  }

  @Override
  public void inject(TwilioVoteFragment fragment) {
    injectTwilioVoteFragment(fragment);
  }

  private ReactFragmentActivity injectReactFragmentActivity(ReactFragmentActivity instance) {
    // If a core getter returns null, checkNotNull throws NullPointerException with this message.
    // The six setters run in order, so a failure part-way leaves the earlier fields set and the
    // later ones untouched.
    ReactFragmentActivity_MembersInjector.injectAdvertisingDelegate(instance, Preconditions.checkNotNull(coreComponent.getAdvertisingDelegate(), "Cannot return null from a non-@Nullable component method"));
    ReactFragmentActivity_MembersInjector.injectAudioDelegate(instance, Preconditions.checkNotNull(coreComponent.getAudioDelegate(), "Cannot return null from a non-@Nullable component method"));
    ReactFragmentActivity_MembersInjector.injectAgeGateRepository(instance, Preconditions.checkNotNull(coreComponent.getAgeGateRepository(), "Cannot return null from a non-@Nullable component method"));
    ReactFragmentActivity_MembersInjector.injectFeatureCheckerDelegate(instance, Preconditions.checkNotNull(coreComponent.getFeatureCheckerDelegate(), "Cannot return null from a non-@Nullable component method"));
    ReactFragmentActivity_MembersInjector.injectVideoplayerHelper(instance, Preconditions.checkNotNull(coreComponent.getVideoplayerHelper(), "Cannot return null from a non-@Nullable component method"));
    ReactFragmentActivity_MembersInjector.injectDynamicLinksHelper(instance, Preconditions.checkNotNull(coreComponent.getDynamicLinksHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * DevMenuFragment gets a single field, filled from the core's getTopicsSubscriptionManager.
   */
  private DevMenuFragment injectDevMenuFragment(DevMenuFragment instance) {
    DevMenuFragment_MembersInjector.injectMTopicsSubscriptionManager(instance, Preconditions.checkNotNull(coreComponent.getTopicsSubscriptionManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * RecommendedVideosFragment, CaptchaVoteFragment and TwilioVoteFragment all read
   * getTopicsHelper. They hold one shared helper only if the core component returns the same
   * instance on each call.
   */
  private RecommendedVideosFragment injectRecommendedVideosFragment(RecommendedVideosFragment instance) {
    RecommendedVideosFragment_MembersInjector.injectTopicsHelper(instance, Preconditions.checkNotNull(coreComponent.getTopicsHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CaptchaVoteFragment injectCaptchaVoteFragment(CaptchaVoteFragment instance) {
    CaptchaVoteFragment_MembersInjector.injectTopicsHelper(instance, Preconditions.checkNotNull(coreComponent.getTopicsHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private TwilioVoteFragment injectTwilioVoteFragment(TwilioVoteFragment instance) {
    TwilioVoteFragment_MembersInjector.injectTopicsHelper(instance, Preconditions.checkNotNull(coreComponent.getTopicsHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    public CoreComponent coreComponent;

    public Builder coreComponent(CoreComponent coreComponent) {
      // Rejects null at once with NullPointerException, so the failure is not put off until
      // build().
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException when coreComponent(...) was never called. build() may be
      // called again, and each call makes a new component over the same core.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerAppComponent(coreComponent);
    }
  }
}
