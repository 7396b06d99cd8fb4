/*
 * A buzzer skin of the app settings' "buzzer_skins" list, known by its key.
 */
package co.evrato.fancompanion.model

class BuzzerSkin(val key: String?)
