/*
 * Copies six dependencies from their providers into the public fields of a ReactFragmentActivity,
 * acting as a Dagger MembersInjector. The providers are passed in once, through the constructor or
 * create, and kept for the injector's lifetime. Each injectMembers call asks every provider for a
 * value and hands it to a static per-field setter. The static setters can also be called alone to
 * set a single field without going through the providers.
 */
package co.evrato.fancompanion.react.core;

import co.evrato.fancompanion.services.links.DynamicLinksHelper;
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.agegate.AgeGateRepository;
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper;
import co.evrato.fancompanion.util.AudioDelegate;
import co.evrato.fancompanion.util.FeatureCheckerDelegate;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Holds no state besides the final provider references, so one instance can inject any number of
 * activities.
 */
public final class ReactFragmentActivity_MembersInjector implements MembersInjector<ReactFragmentActivity> {
  /**
   * Each provider is read once per injectMembers call; whether get returns a new or a shared
   * object depends on how that type is bound elsewhere.
   */
  public final Provider<AdvertisingDelegate> advertisingDelegateProvider;

  public final Provider<AudioDelegate> audioDelegateProvider;

  public final Provider<AgeGateRepository> ageGateRepositoryProvider;

  public final Provider<FeatureCheckerDelegate> featureCheckerDelegateProvider;

  public final Provider<VideoplayerHelper> videoplayerHelperProvider;

  public final Provider<DynamicLinksHelper> dynamicLinksHelperProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is built until
   * injectMembers runs.
   */
  public ReactFragmentActivity_MembersInjector(
      Provider<AdvertisingDelegate> advertisingDelegateProvider,
      Provider<AudioDelegate> audioDelegateProvider,
      Provider<AgeGateRepository> ageGateRepositoryProvider,
      Provider<FeatureCheckerDelegate> featureCheckerDelegateProvider,
      Provider<VideoplayerHelper> videoplayerHelperProvider,
      Provider<DynamicLinksHelper> dynamicLinksHelperProvider) {
    this.advertisingDelegateProvider = advertisingDelegateProvider;
    this.audioDelegateProvider = audioDelegateProvider;
    this.ageGateRepositoryProvider = ageGateRepositoryProvider;
    this.featureCheckerDelegateProvider = featureCheckerDelegateProvider;
    this.videoplayerHelperProvider = videoplayerHelperProvider;
    this.dynamicLinksHelperProvider = dynamicLinksHelperProvider;
  }

  /**
   * Static factory that only forwards to the constructor; it returns the MembersInjector
   * interface, so callers never depend on this class directly.
   */
  public static MembersInjector<ReactFragmentActivity> create(
      Provider<AdvertisingDelegate> advertisingDelegateProvider,
      Provider<AudioDelegate> audioDelegateProvider,
      Provider<AgeGateRepository> ageGateRepositoryProvider,
      Provider<FeatureCheckerDelegate> featureCheckerDelegateProvider,
      Provider<VideoplayerHelper> videoplayerHelperProvider,
      Provider<DynamicLinksHelper> dynamicLinksHelperProvider) {
    return new ReactFragmentActivity_MembersInjector(
        advertisingDelegateProvider,
        audioDelegateProvider,
        ageGateRepositoryProvider,
        featureCheckerDelegateProvider,
        videoplayerHelperProvider,
        dynamicLinksHelperProvider);
  }

  @Override
  public void injectMembers(ReactFragmentActivity instance) {
    injectAdvertisingDelegate(instance, advertisingDelegateProvider.get());
    injectAudioDelegate(instance, audioDelegateProvider.get());
    injectAgeGateRepository(instance, ageGateRepositoryProvider.get());
    injectFeatureCheckerDelegate(instance, featureCheckerDelegateProvider.get());
    injectVideoplayerHelper(instance, videoplayerHelperProvider.get());
    injectDynamicLinksHelper(instance, dynamicLinksHelperProvider.get());
  }

  /**
   * Assigns straight to the activity's field, so that field must stay visible to this package; the
   * annotation names the exact field set, and the five setters below follow the same pattern.
   */
  @InjectedFieldSignature("co.evrato.fancompanion.react.core.ReactFragmentActivity.advertisingDelegate")
  public static void injectAdvertisingDelegate(ReactFragmentActivity instance,
      AdvertisingDelegate advertisingDelegate) {
    instance.advertisingDelegate = advertisingDelegate;
  }

  @InjectedFieldSignature("co.evrato.fancompanion.react.core.ReactFragmentActivity.audioDelegate")
  public static void injectAudioDelegate(ReactFragmentActivity instance,
      AudioDelegate audioDelegate) {
    instance.audioDelegate = audioDelegate;
  }

  @InjectedFieldSignature("co.evrato.fancompanion.react.core.ReactFragmentActivity.ageGateRepository")
  public static void injectAgeGateRepository(ReactFragmentActivity instance,
      AgeGateRepository ageGateRepository) {
    instance.ageGateRepository = ageGateRepository;
  }

  @InjectedFieldSignature("co.evrato.fancompanion.react.core.ReactFragmentActivity.featureCheckerDelegate")
  public static void injectFeatureCheckerDelegate(ReactFragmentActivity instance,
      FeatureCheckerDelegate featureCheckerDelegate) {
    instance.featureCheckerDelegate = featureCheckerDelegate;
  }

  @InjectedFieldSignature("co.evrato.fancompanion.react.core.ReactFragmentActivity.videoplayerHelper")
  public static void injectVideoplayerHelper(ReactFragmentActivity instance,
      VideoplayerHelper videoplayerHelper) {
    instance.videoplayerHelper = videoplayerHelper;
  }

  @InjectedFieldSignature("co.evrato.fancompanion.react.core.ReactFragmentActivity.dynamicLinksHelper")
  public static void injectDynamicLinksHelper(ReactFragmentActivity instance,
      DynamicLinksHelper dynamicLinksHelper) {
    instance.dynamicLinksHelper = dynamicLinksHelper;
  }
}
