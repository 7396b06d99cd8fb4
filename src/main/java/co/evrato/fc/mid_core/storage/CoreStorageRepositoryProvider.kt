/*
 * Returns a new CoreStorageRepository on each call, typed as CoreStorageService.
 */
package co.evrato.fc.mid_core.storage

import android.content.Context

object CoreStorageRepositoryProvider {

    fun provideStorageRepository(context : Context) : CoreStorageService {
        return CoreStorageRepository(context)
    }

}
