/*
 * Supplies AgeGateRepository from StorageModule.provideAgeGateRepository, as an injectable Factory or
 * through the static method of the same name; a null from the module throws.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.ui.agegate.AgeGateRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StorageModule_ProvideAgeGateRepositoryFactory implements Factory<AgeGateRepository> {

  public final StorageModule storageModule;

  public StorageModule_ProvideAgeGateRepositoryFactory(StorageModule storageModule) {
    this.storageModule = storageModule;
  }

  @Override
  public AgeGateRepository get() {
    return provideAgeGateRepository(storageModule);
  }

  public static StorageModule_ProvideAgeGateRepositoryFactory create(StorageModule storageModule) {
    return new StorageModule_ProvideAgeGateRepositoryFactory(storageModule);
  }

  public static AgeGateRepository provideAgeGateRepository(StorageModule instance) {
    return Preconditions.checkNotNull(instance.provideAgeGateRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
