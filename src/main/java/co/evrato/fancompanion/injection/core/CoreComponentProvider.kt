/*
 * Hands out the one CoreComponent that dependent components are built on.
 */
package co.evrato.fancompanion.injection.core

interface CoreComponentProvider {
    fun provideCoreComponent(): CoreComponent
}
