/*
 * Checks that BuzzerHelper accepts only skin keys listed in the buzzer_skins setting, for both the
 * current skin and the unlocked set, and that the first listed key is the fallback.
 */
package co.evrato.fancompanion.util;

import static org.junit.Assert.assertEquals;

import co.evrato.fancompanion.lvis.AppSettings;

import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuzzerHelperTest {

    @Test
    public void onlySkinsOfTheSettingsCountAndTheFirstIsTheDefault() {
        AppSettings.init(new JsonParser().parse("{\"all\":{\"buzzer_skins\":[{\"key\":\"red\"},{\"key\":\"blue\"}]}}").getAsJsonObject());

        // Nothing is stored yet, so the read falls back to the first listed key.
        assertEquals("red", BuzzerHelper.INSTANCE.readCurrentSkin());
        BuzzerHelper.INSTANCE.writeCurrentSkin("gold");
        // "gold" is not in the settings, so the read still gives the default.
        assertEquals("red", BuzzerHelper.INSTANCE.readCurrentSkin());
        BuzzerHelper.INSTANCE.writeCurrentSkin("blue");
        assertEquals("blue", BuzzerHelper.INSTANCE.readCurrentSkin());

        BuzzerHelper.INSTANCE.writeUnlockedSkins(new HashSet<>(Arrays.asList("blue", "gold")));
        // "gold" is dropped and only the listed "blue" remains.
        assertEquals(Collections.singleton("blue"), BuzzerHelper.INSTANCE.readUnlockedSkins());
    }
}
