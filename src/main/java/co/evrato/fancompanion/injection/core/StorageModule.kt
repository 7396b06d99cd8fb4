/*
 * Binds each storage repository interface to its concrete implementation, building each from a
 * piece of the bound application. Resources go through AndroidResourceManager, assets go to
 * SettingsDataStorage, and the application context goes to the timezone, topics and FCM SNS
 * stores. Every binding except the age gate repository is @Singleton, so all helpers in CoreModule
 * share one store of each kind.
 */
package co.evrato.fancompanion.injection.core

import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.ui.agegate.AgeGateRepository
import co.evrato.fancompanion.util.AndroidResourceManager
import co.evrato.fancompanion.util.data.DataStorageRepository
import co.evrato.fancompanion.util.data.DataStorageSettings
import co.evrato.fancompanion.util.data.FcmSNSDataStorage
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository
import co.evrato.fancompanion.util.data.SettingsDataStorage
import co.evrato.fancompanion.util.data.SettingsStorageRepository
import co.evrato.fancompanion.util.data.TimezoneDataStorage
import co.evrato.fancompanion.util.data.TimezoneStorageRepository
import co.evrato.fancompanion.util.data.TopicsDataStorage
import co.evrato.fancompanion.util.data.TopicsStorageRepository

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
@Suppress(
    "TooManyFunctions"
)
class StorageModule {

    // Storage Repositories

    @Provides
    @Singleton
    fun provideDataStorageRepository(androidResourceManager: AndroidResourceManager): DataStorageRepository {
        return DataStorageSettings(androidResourceManager)
    }

    @Provides
    fun provideAgeGateRepository(): AgeGateRepository {
        return AgeGateRepository()
    }

    @Provides
    @Singleton
    fun provideAndroidResourceManager(rMApplication: RMApplication): AndroidResourceManager {
        return AndroidResourceManager(rMApplication.resources)
    }

    @Provides
    @Singleton
    fun provideTimezoneStorageRepository(rMApplication: RMApplication): TimezoneStorageRepository {
        return TimezoneDataStorage(rMApplication.applicationContext)
    }

    @Provides
    @Singleton
    fun provideSettingsStorageRepository(rMApplication: RMApplication): SettingsStorageRepository {
        // Settings storage is the only store here built from the application's AssetManager
        // instead of its context.
        return SettingsDataStorage(rMApplication.assets)
    }

    @Provides
    @Singleton
    fun provideTopicsStorageRepository(rMApplication: RMApplication): TopicsStorageRepository {
        return TopicsDataStorage(rMApplication.applicationContext)
    }

    @Provides
    @Singleton
    fun provideFcmSNSStorageRepository(rMApplication: RMApplication): FcmSNSStorageRepository {
        return FcmSNSDataStorage(rMApplication.applicationContext)
    }
}
