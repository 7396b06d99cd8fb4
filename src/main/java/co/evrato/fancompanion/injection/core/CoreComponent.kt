/*
 * Declares the root Dagger graph. It combines the core and storage modules and exposes helpers,
 * delegates and storage repositories to dependent components through getter methods. @Singleton
 * providers in those modules yield one shared instance per component. Unscoped providers, such as
 * those for the feature checker, video player helper and age gate repository, yield a new object
 * on every getter call. The builder must be given the application before build, because the
 * modules draw context, resources, assets and the package manager from it.
 */
package co.evrato.fancompanion.injection.core

import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.services.fcm.FcmSNSManager
import co.evrato.fancompanion.services.links.DynamicLinksHelper
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate
import co.evrato.fancompanion.ui.agegate.AgeGateRepository
import co.evrato.fancompanion.ui.topics.TimeZonesHelper
import co.evrato.fancompanion.ui.topics.TopicsHelper
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper
import co.evrato.fancompanion.util.AudioDelegate
import co.evrato.fancompanion.util.FeatureCheckerDelegate
import co.evrato.fancompanion.util.data.DataStorageRepository
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Component(modules = [CoreModule::class, StorageModule::class])
@Singleton
interface CoreComponent {

    fun getTopicsHelper(): TopicsHelper

    fun getTimeZonesHelper(): TimeZonesHelper

    fun getAdvertisingDelegate(): AdvertisingDelegate

    fun getDynamicLinksHelper(): DynamicLinksHelper

    fun getAudioDelegate(): AudioDelegate

    fun getFeatureCheckerDelegate(): FeatureCheckerDelegate

    fun getVideoplayerHelper(): VideoplayerHelper

    fun getTopicsSubscriptionManager(): TopicsSubscriptionManager

    fun getFcmSNSManager(): FcmSNSManager

    // Storage Repositories
    fun getDataStorageRepository(): DataStorageRepository

    fun getFcmSNSStorageRepository(): FcmSNSStorageRepository

    fun getAgeGateRepository(): AgeGateRepository

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: RMApplication): Builder
        fun build(): CoreComponent
    }
}
