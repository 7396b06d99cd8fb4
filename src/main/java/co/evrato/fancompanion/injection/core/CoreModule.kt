/*
 * Tells Dagger how to build the helpers and delegates that sit above the storage layer. The
 * singleton helpers share one instance of each dependency across the graph. For example,
 * TopicsHelper and TimeZonesHelper get the same TopicsSubscriptionManager, which wraps the one
 * FcmSNSManager. Dagger resolves these methods from their parameters, so each provider is built
 * only after the repositories it needs. Those repositories come from StorageModule.
 */
package co.evrato.fancompanion.injection.core

import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.services.fcm.FcmSNSManager
import co.evrato.fancompanion.services.links.DynamicLinksHelper
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate
import co.evrato.fancompanion.ui.topics.TimeZonesHelper
import co.evrato.fancompanion.ui.topics.TopicsHelper
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper
import co.evrato.fancompanion.util.AudioDelegate
import co.evrato.fancompanion.util.FeatureCheckerDelegate
import co.evrato.fancompanion.util.data.DataStorageRepository
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository
import co.evrato.fancompanion.util.data.SettingsStorageRepository
import co.evrato.fancompanion.util.data.TimezoneStorageRepository
import co.evrato.fancompanion.util.data.TopicsStorageRepository

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
@Suppress(
        "TooManyFunctions"
)
class CoreModule() {

    @Provides
    @Singleton
    fun provideTopicsHelper(topicsSubscriptionManager: TopicsSubscriptionManager) = TopicsHelper(topicsSubscriptionManager)

    @Provides
    @Singleton
    fun provideAdvertisingDelegate(dataStorageRepository: DataStorageRepository) = AdvertisingDelegate(dataStorageRepository)

    @Provides
    @Singleton
    fun provideAudioDelegate() = AudioDelegate()

    /**
     * Unscoped, so each injection builds a new FeatureCheckerDelegate, handing it the shared
     * DataStorageRepository and the application's PackageManager.
     */
    @Provides
    fun provideFeatureCheckerDelegate(dataStorageRepository: DataStorageRepository, app: RMApplication) =
            FeatureCheckerDelegate(dataStorageRepository, app.packageManager)

    /**
     * Also unscoped: each request gets a fresh VideoplayerHelper, but the repository and
     * AdvertisingDelegate passed in are the singletons.
     */
    @Provides
    fun provideVideoplayerHelper(
            repository: DataStorageRepository,
            advertisingDelegate: AdvertisingDelegate): VideoplayerHelper {
        return VideoplayerHelper(repository, advertisingDelegate)
    }

    @Singleton
    @Provides
    fun provideTimeZonesHelper(
            settingsDataStorage: SettingsStorageRepository,
            topicsSubscriptionManager: TopicsSubscriptionManager,
            timezoneDataStorage: TimezoneStorageRepository): TimeZonesHelper {
        return TimeZonesHelper(
                settingsDataStorage,
                topicsSubscriptionManager,
                timezoneDataStorage,
        )
    }

    @Provides
    @Singleton
    fun provideDynamicLinksHelper(app: RMApplication) = DynamicLinksHelper(app.applicationContext)

    @Provides
    @Singleton
    fun provideTopicsSubscriptionManager(
            topicsStorageRepository: TopicsStorageRepository,
            snsManager: FcmSNSManager
    ): TopicsSubscriptionManager {
        return TopicsSubscriptionManager(topicsStorageRepository, snsManager)
    }

    @Provides
    @Singleton
    fun provideSNSManager(
            settingsDataStorage: SettingsStorageRepository,
            fcmSNSStorageRepository: FcmSNSStorageRepository
    ): FcmSNSManager {
        return FcmSNSManager(settingsDataStorage, fcmSNSStorageRepository)
    }
}
