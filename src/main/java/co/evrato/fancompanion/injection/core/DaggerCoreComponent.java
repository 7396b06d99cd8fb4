/*
 * Holds one application-wide object graph. Most services are built on first request and cached,
 * while AgeGateRepository, FeatureCheckerDelegate and VideoplayerHelper are rebuilt on every call.
 * Each cached getter first builds what it needs through the other getters. For example,
 * getTimeZonesHelper pulls in settings storage, then the topics subscription manager (which needs
 * topics storage and the FcmSNSManager), then timezone storage. The modules and application are
 * fixed in the constructor and shared by every getter. Instances come from builder(), which needs
 * application(...) before build().
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.services.fcm.FcmSNSManager;
import co.evrato.fancompanion.services.links.DynamicLinksHelper;
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.agegate.AgeGateRepository;
import co.evrato.fancompanion.ui.topics.TimeZonesHelper;
import co.evrato.fancompanion.ui.topics.TopicsHelper;
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager;
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper;
import co.evrato.fancompanion.util.AndroidResourceManager;
import co.evrato.fancompanion.util.AudioDelegate;
import co.evrato.fancompanion.util.FeatureCheckerDelegate;
import co.evrato.fancompanion.util.data.DataStorageRepository;
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository;
import co.evrato.fancompanion.util.data.SettingsStorageRepository;
import co.evrato.fancompanion.util.data.TimezoneStorageRepository;
import co.evrato.fancompanion.util.data.TopicsStorageRepository;

import dagger.internal.DoubleCheck;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;

public final class DaggerCoreComponent implements CoreComponent {
  public final CoreModule coreModule;

  public final StorageModule storageModule;

  public final RMApplication application;

  /**
   * Each cache field starts as its own MemoizedSentinel, meaning not yet built, and later holds
   * the service itself, hence the Object type. The field is volatile so other threads see the
   * stored reference once it is written.
   */
  public volatile Object advertisingDelegate = new MemoizedSentinel();

  public volatile Object androidResourceManager = new MemoizedSentinel();

  public volatile Object dataStorageRepository = new MemoizedSentinel();

  public volatile Object audioDelegate = new MemoizedSentinel();

  public volatile Object topicsStorageRepository = new MemoizedSentinel();

  public volatile Object topicsSubscriptionManager = new MemoizedSentinel();

  public volatile Object topicsHelper = new MemoizedSentinel();

  public volatile Object settingsStorageRepository = new MemoizedSentinel();

  public volatile Object timezoneStorageRepository = new MemoizedSentinel();

  public volatile Object timeZonesHelper = new MemoizedSentinel();

  public volatile Object fcmSNSManager = new MemoizedSentinel();

  public volatile Object fcmSNSStorageRepository = new MemoizedSentinel();

  public volatile Object dynamicLinksHelper = new MemoizedSentinel();

  /**
   * Only stores the modules and the application; no service is built until a getter asks for it.
   */
  public DaggerCoreComponent(CoreModule coreModuleParam, StorageModule storageModuleParam,
      RMApplication applicationParam) {
    this.coreModule = coreModuleParam;
    this.application = applicationParam;
    this.storageModule = storageModuleParam;
  }

  public static CoreComponent.Builder builder() {
    return new Builder();
  }

  @Override
  public AdvertisingDelegate getAdvertisingDelegate() {
    // Double-checked locking: the first read takes no lock. If the field still holds the sentinel,
    // the thread locks on that sentinel object and reads again, because another thread may have
    // finished building while this one waited. Each field has its own sentinel, so building one
    // service never blocks a different one.
    Object local = advertisingDelegate;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = advertisingDelegate;
        if (local instanceof MemoizedSentinel) {
          // A first call can build three objects in order: AndroidResourceManager, then
          // DataStorageRepository, then this delegate.
          local = CoreModule_ProvideAdvertisingDelegateFactory.provideAdvertisingDelegate(coreModule, getDataStorageRepository());
          // Dagger's reentrantCheck stores the new value. It throws instead if a nested call
          // already stored a different instance while this one was being built.
          advertisingDelegate = DoubleCheck.reentrantCheck(advertisingDelegate, local);
        }
      }
    }
    // Once the field is built, later calls skip the lock and always return this same instance.
    return (AdvertisingDelegate) local;
  }

  public final AndroidResourceManager getAndroidResourceManager() {
    Object local = androidResourceManager;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = androidResourceManager;
        if (local instanceof MemoizedSentinel) {
          // Needs only the module and the application, so building it never triggers another
          // getter.
          local = StorageModule_ProvideAndroidResourceManagerFactory.provideAndroidResourceManager(storageModule, application);
          androidResourceManager = DoubleCheck.reentrantCheck(androidResourceManager, local);
        }
      }
    }
    return (AndroidResourceManager) local;
  }

  @Override
  public AgeGateRepository getAgeGateRepository() {
    // Not cached: each call goes back to StorageModule for its result.
    return StorageModule_ProvideAgeGateRepositoryFactory.provideAgeGateRepository(storageModule);
  }

  @Override
  public AudioDelegate getAudioDelegate() {
    Object local = audioDelegate;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = audioDelegate;
        if (local instanceof MemoizedSentinel) {
          local = CoreModule_ProvideAudioDelegateFactory.provideAudioDelegate(coreModule);
          audioDelegate = DoubleCheck.reentrantCheck(audioDelegate, local);
        }
      }
    }
    return (AudioDelegate) local;
  }

  @Override
  public DataStorageRepository getDataStorageRepository() {
    Object local = dataStorageRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = dataStorageRepository;
        if (local instanceof MemoizedSentinel) {
          // Runs under this field's lock and may take the AndroidResourceManager lock as well, if
          // that service is not built yet.
          local = StorageModule_ProvideDataStorageRepositoryFactory.provideDataStorageRepository(storageModule, getAndroidResourceManager());
          dataStorageRepository = DoubleCheck.reentrantCheck(dataStorageRepository, local);
        }
      }
    }
    return (DataStorageRepository) local;
  }

  @Override
  public DynamicLinksHelper getDynamicLinksHelper() {
    Object local = dynamicLinksHelper;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = dynamicLinksHelper;
        if (local instanceof MemoizedSentinel) {
          // Passes the stored application directly, unlike the factory's get(), which goes through
          // a Provider.
          local = CoreModule_ProvideDynamicLinksHelperFactory.provideDynamicLinksHelper(coreModule, application);
          dynamicLinksHelper = DoubleCheck.reentrantCheck(dynamicLinksHelper, local);
        }
      }
    }
    return (DynamicLinksHelper) local;
  }

  @Override
  public FcmSNSManager getFcmSNSManager() {
    Object local = fcmSNSManager;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = fcmSNSManager;
        if (local instanceof MemoizedSentinel) {
          // Arguments are evaluated left to right, so settings storage is built or fetched before
          // FCM storage; both stay cached for other services.
          local = CoreModule_ProvideSNSManagerFactory.provideSNSManager(coreModule, getSettingsStorageRepository(), getFcmSNSStorageRepository());
          fcmSNSManager = DoubleCheck.reentrantCheck(fcmSNSManager, local);
        }
      }
    }
    return (FcmSNSManager) local;
  }

  public final SettingsStorageRepository getSettingsStorageRepository() {
    Object local = settingsStorageRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = settingsStorageRepository;
        if (local instanceof MemoizedSentinel) {
          local = StorageModule_ProvideSettingsStorageRepositoryFactory.provideSettingsStorageRepository(storageModule, application);
          settingsStorageRepository = DoubleCheck.reentrantCheck(settingsStorageRepository, local);
        }
      }
    }
    return (SettingsStorageRepository) local;
  }

  @Override
  public FcmSNSStorageRepository getFcmSNSStorageRepository() {
    Object local = fcmSNSStorageRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = fcmSNSStorageRepository;
        if (local instanceof MemoizedSentinel) {
          local = StorageModule_ProvideFcmSNSStorageRepositoryFactory.provideFcmSNSStorageRepository(storageModule, application);
          fcmSNSStorageRepository = DoubleCheck.reentrantCheck(fcmSNSStorageRepository, local);
        }
      }
    }
    return (FcmSNSStorageRepository) local;
  }

  @Override
  public FeatureCheckerDelegate getFeatureCheckerDelegate() {
    // Not cached, so each call yields a new delegate, but all of them share the one cached
    // DataStorageRepository.
    return CoreModule_ProvideFeatureCheckerDelegateFactory.provideFeatureCheckerDelegate(coreModule, getDataStorageRepository(), application);
  }

  @Override
  public TimeZonesHelper getTimeZonesHelper() {
    Object local = timeZonesHelper;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = timeZonesHelper;
        if (local instanceof MemoizedSentinel) {
          // Left-to-right evaluation gives this order: settings storage, then the topics
          // subscription manager (which may build topics storage, FCM storage and the
          // FcmSNSManager), then timezone storage. This field's lock is held throughout those
          // nested builds.
          local = CoreModule_ProvideTimeZonesHelperFactory.provideTimeZonesHelper(coreModule, getSettingsStorageRepository(), getTopicsSubscriptionManager(), getTimezoneStorageRepository());
          timeZonesHelper = DoubleCheck.reentrantCheck(timeZonesHelper, local);
        }
      }
    }
    return (TimeZonesHelper) local;
  }

  public final TimezoneStorageRepository getTimezoneStorageRepository() {
    Object local = timezoneStorageRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = timezoneStorageRepository;
        if (local instanceof MemoizedSentinel) {
          local = StorageModule_ProvideTimezoneStorageRepositoryFactory.provideTimezoneStorageRepository(storageModule, application);
          timezoneStorageRepository = DoubleCheck.reentrantCheck(timezoneStorageRepository, local);
        }
      }
    }
    return (TimezoneStorageRepository) local;
  }

  @Override
  public TopicsHelper getTopicsHelper() {
    Object local = topicsHelper;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = topicsHelper;
        if (local instanceof MemoizedSentinel) {
          // Uses the same TopicsSubscriptionManager instance that getTimeZonesHelper receives.
          local = CoreModule_ProvideTopicsHelperFactory.provideTopicsHelper(coreModule, getTopicsSubscriptionManager());
          topicsHelper = DoubleCheck.reentrantCheck(topicsHelper, local);
        }
      }
    }
    return (TopicsHelper) local;
  }

  @Override
  public TopicsSubscriptionManager getTopicsSubscriptionManager() {
    Object local = topicsSubscriptionManager;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = topicsSubscriptionManager;
        if (local instanceof MemoizedSentinel) {
          // Building this may build the FcmSNSManager first, along with the settings and FCM
          // storage it needs.
          local = CoreModule_ProvideTopicsSubscriptionManagerFactory.provideTopicsSubscriptionManager(coreModule, getTopicsStorageRepository(), getFcmSNSManager());
          topicsSubscriptionManager = DoubleCheck.reentrantCheck(topicsSubscriptionManager, local);
        }
      }
    }
    return (TopicsSubscriptionManager) local;
  }

  public final TopicsStorageRepository getTopicsStorageRepository() {
    Object local = topicsStorageRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = topicsStorageRepository;
        if (local instanceof MemoizedSentinel) {
          local = StorageModule_ProvideTopicsStorageRepositoryFactory.provideTopicsStorageRepository(storageModule, application);
          topicsStorageRepository = DoubleCheck.reentrantCheck(topicsStorageRepository, local);
        }
      }
    }
    return (TopicsStorageRepository) local;
  }

  @Override
  public VideoplayerHelper getVideoplayerHelper() {
    // Not cached; each call builds a new helper over the cached data storage and advertising
    // delegate.
    return CoreModule_ProvideVideoplayerHelperFactory.provideVideoplayerHelper(coreModule, getDataStorageRepository(), getAdvertisingDelegate());
  }

  public static final class Builder implements CoreComponent.Builder {
    /**
     * Stays null until application(...) is called; build() checks it.
     */
    public RMApplication application;

    @Override
    public Builder application(RMApplication application) {
      // A null argument throws here at once, so a null application is caught before build().
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public CoreComponent build() {
      // Throws if application(...) was never called, before any component or module is created.
      Preconditions.checkBuilderRequirement(application, RMApplication.class);
      // Each build creates fresh modules and an empty set of caches. Two components from one
      // builder therefore share only the application, not any built service.
      return new DaggerCoreComponent(new CoreModule(), new StorageModule(), application);
    }
  }
}
