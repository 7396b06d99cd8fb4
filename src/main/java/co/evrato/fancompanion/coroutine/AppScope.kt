/*
 * Provides a process-wide coroutine scope whose work runs on the main thread, starting at once
 * when the caller is already on it.
 */
package co.evrato.fancompanion.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainCoroutineDispatcher

object AppScope : CoroutineScope {

    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main.immediate

    @OptIn(DelicateCoroutinesApi::class)
    private val scope = GlobalScope
}
