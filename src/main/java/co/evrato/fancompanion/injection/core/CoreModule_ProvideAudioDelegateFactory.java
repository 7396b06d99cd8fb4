/*
 * Supplies AudioDelegate from CoreModule.provideAudioDelegate, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.util.AudioDelegate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvideAudioDelegateFactory implements Factory<AudioDelegate> {

  public final CoreModule coreModule;

  public CoreModule_ProvideAudioDelegateFactory(CoreModule coreModule) {
    this.coreModule = coreModule;
  }

  @Override
  public AudioDelegate get() {
    return provideAudioDelegate(coreModule);
  }

  public static CoreModule_ProvideAudioDelegateFactory create(CoreModule coreModule) {
    return new CoreModule_ProvideAudioDelegateFactory(coreModule);
  }

  public static AudioDelegate provideAudioDelegate(CoreModule instance) {
    return Preconditions.checkNotNull(instance.provideAudioDelegate(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
