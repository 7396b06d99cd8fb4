/*
 * Thin wrapper over Resources that reads booleans and strings, with the vararg overload filling
 * format arguments into the string.
 */
package co.evrato.fancompanion.util

import android.content.res.Resources

class AndroidResourceManager(private val resources: Resources) {

    fun getBoolean(key: Int) = resources.getBoolean(key)
    fun getString(key: Int): String = resources.getString(key)
    fun getString(key: Int, vararg args: Any?): String = resources.getString(key, *args)

}
