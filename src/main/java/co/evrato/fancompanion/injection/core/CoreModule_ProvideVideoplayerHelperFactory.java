/*
 * Supplies VideoplayerHelper from CoreModule.provideVideoplayerHelper, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper;
import co.evrato.fancompanion.util.data.DataStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * When the advertising provider is CoreModule_ProvideAdvertisingDelegateFactory, this needs the
 * data storage repository twice: once directly here and once inside that factory's get().
 */
public final class CoreModule_ProvideVideoplayerHelperFactory implements Factory<VideoplayerHelper> {

  public final CoreModule coreModule;
  public final Provider<DataStorageRepository> repositoryProvider;
  public final Provider<AdvertisingDelegate> advertisingDelegateProvider;

  public CoreModule_ProvideVideoplayerHelperFactory(CoreModule coreModule,
      Provider<DataStorageRepository> repositoryProvider,
      Provider<AdvertisingDelegate> advertisingDelegateProvider) {
    this.coreModule = coreModule;
    this.repositoryProvider = repositoryProvider;
    this.advertisingDelegateProvider = advertisingDelegateProvider;
  }

  @Override
  public VideoplayerHelper get() {
    // The repository comes first and the advertising delegate second, both before the module runs.
    // The helper and its delegate share one repository object only if the repository binding
    // returns the same instance on each get().
    return provideVideoplayerHelper(coreModule, repositoryProvider.get(), advertisingDelegateProvider.get());
  }

  public static CoreModule_ProvideVideoplayerHelperFactory create(CoreModule coreModule,
      Provider<DataStorageRepository> repositoryProvider,
      Provider<AdvertisingDelegate> advertisingDelegateProvider) {
    return new CoreModule_ProvideVideoplayerHelperFactory(coreModule, repositoryProvider, advertisingDelegateProvider);
  }

  /**
   * Arguments pass through unchecked, so a caller may hand in a delegate built over a different
   * repository. Only the returned helper is null-checked.
   */
  public static VideoplayerHelper provideVideoplayerHelper(CoreModule instance,
      DataStorageRepository repository,
      AdvertisingDelegate advertisingDelegate) {
    return Preconditions.checkNotNull(instance.provideVideoplayerHelper(repository, advertisingDelegate), "Cannot return null from a non-@Nullable @Provides method");
  }
}
