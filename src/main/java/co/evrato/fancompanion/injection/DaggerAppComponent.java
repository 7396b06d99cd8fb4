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

import dagger.internal.Preconditions;

public final class DaggerAppComponent implements AppComponent {
  public final CoreComponent coreComponent;

  public DaggerAppComponent(CoreComponent coreComponentParam) {
    this.coreComponent = coreComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(ReactFragmentActivity activity) {
    injectReactFragmentActivity(activity);
  }

  private ReactFragmentActivity injectReactFragmentActivity(ReactFragmentActivity instance) {
    ReactFragmentActivity_MembersInjector.injectAdvertisingDelegate(instance, Preconditions.checkNotNull(coreComponent.getAdvertisingDelegate(), "Cannot return null from a non-@Nullable component method"));
    ReactFragmentActivity_MembersInjector.injectAudioDelegate(instance, Preconditions.checkNotNull(coreComponent.getAudioDelegate(), "Cannot return null from a non-@Nullable component method"));
    ReactFragmentActivity_MembersInjector.injectAgeGateRepository(instance, Preconditions.checkNotNull(coreComponent.getAgeGateRepository(), "Cannot return null from a non-@Nullable component method"));
    ReactFragmentActivity_MembersInjector.injectFeatureCheckerDelegate(instance, Preconditions.checkNotNull(coreComponent.getFeatureCheckerDelegate(), "Cannot return null from a non-@Nullable component method"));
    ReactFragmentActivity_MembersInjector.injectVideoplayerHelper(instance, Preconditions.checkNotNull(coreComponent.getVideoplayerHelper(), "Cannot return null from a non-@Nullable component method"));
    ReactFragmentActivity_MembersInjector.injectDynamicLinksHelper(instance, Preconditions.checkNotNull(coreComponent.getDynamicLinksHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    public CoreComponent coreComponent;

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public AppComponent build() {
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerAppComponent(coreComponent);
    }
  }
}
