/*
 * Stores the user's chosen buzzer skin and unlocked skins in preferences. Each key is made per
 * project by appending the LViS project UUID. Reads compare the stored names with
 * AppSettings.buzzerSkins, so names that are no longer configured are dropped or replaced by the
 * first configured skin. updateBuzzer combines both reads and pushes them across the React bridge.
 */
package co.evrato.fancompanion.util

import android.text.TextUtils
import android.util.Log
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.lvis.AppSettings
import co.evrato.fancompanion.model.BuzzerSkin
import co.evrato.mercury.tools.PrefsTools
import uk.co.evrato.lvis.core.LViS

@Suppress("UNCHECKED_CAST", "MemberVisibilityCanBePrivate")
object BuzzerHelper {

    private val tag = "BuzzerHelper"

    private const val currentSkinKey = "KEY_CURRENT_SKIN"
    private const val unlockedSkinsKey = "KEY_UNLOCKED_SKINS"

    /**
     * Falls back to the first configured skin's key when nothing is stored or the stored name no
     * longer exists. If no skins are configured, the stored value is returned as read. Example:
     * stored "gold" with configured keys [red, blue] returns "red".
     */
    fun readCurrentSkin(): String {
        val buzzerSkins = AppSettings.buzzerSkins
        val currentSkin =
            PrefsTools.readString("$currentSkinKey/" + LViS.getInstance().projectUuid)
        if (buzzerSkins != null && buzzerSkins.isNotEmpty()) {
            if (!TextUtils.isEmpty(currentSkin)) {
                if (!isSkinExists(currentSkin)) return buzzerSkins[0].key!!
            } else {
                return buzzerSkins[0].key!!
            }
        }
        return currentSkin
    }

    /**
     * Loops over a copy so that entries can be removed from the set during the loop. The filtering
     * only affects the returned set until writeUnlockedSkins stores it. AppSettings.buzzerSkins must
     * be non-null here.
     */
    fun readUnlockedSkins(): MutableSet<String> {
        val unlockedSkins =
            PrefsTools.readSet("$unlockedSkinsKey/" + LViS.getInstance().projectUuid)
        val buzzerSkins = AppSettings.buzzerSkins
        for (unlockedSkin in unlockedSkins.toList()) {
            var exist = false
            for (buzzerSkin: BuzzerSkin in buzzerSkins!!) {
                if (unlockedSkin == buzzerSkin.key) {
                    exist = true
                    break
                }
            }
            if (!exist) unlockedSkins.remove(unlockedSkin)
        }
        return unlockedSkins
    }

    fun writeCurrentSkin(skinName: String) {
        PrefsTools.writeString("$currentSkinKey/" + LViS.getInstance().projectUuid, skinName)
    }

    fun writeUnlockedSkins(unlockedSkins: Set<String>) {
        PrefsTools.writeSet("$unlockedSkinsKey/" + LViS.getInstance().projectUuid, unlockedSkins)
    }

    /**
     * Needs a non-null AppSettings.buzzerSkins and matches keys exactly.
     */
    fun isSkinExists(skin: String): Boolean {
        val buzzerSkins = AppSettings.buzzerSkins
        for (buzzerSkin in buzzerSkins!!) {
            if (skin == buzzerSkin.key) return true
        }

        return false
    }


    /**
     * Works on the filtered set, so writing it back also drops any stale names besides skin.
     * result is false when skin was not unlocked.
     */
    fun removeUnlockedSkin(skin: String) {
        val unlockedSkins = readUnlockedSkins()
        val result = unlockedSkins.remove(skin)
        writeUnlockedSkins(unlockedSkins)
        Log.d(tag, "removeUnlockedSkin: $skin")
        Log.d(tag, "removeUnlockedSkin: $result")
    }

    fun updateBuzzer() {
        val unlockedSkins = readUnlockedSkins()
        val currentSkin = readCurrentSkin()

        Log.d(tag, "updateBuzzer currentSkin: $currentSkin")

        RMApplication.reactBridge.sendPrimaryBuzzerUpdate(currentSkin, unlockedSkins)
    }

}
