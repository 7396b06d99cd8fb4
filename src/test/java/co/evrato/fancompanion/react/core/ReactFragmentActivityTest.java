/*
 * Builds two activities of an empty ReactFragmentActivity subclass and checks that onCreate has
 * filled every injected field, and that each injected object is shared or fresh according to its
 * binding's scope.
 */
package co.evrato.fancompanion.react.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReactFragmentActivityTest {

    /**
     * An empty subclass that gives Robolectric a class to build; it adds nothing to the parent.
     */
    public static class HostActivity extends ReactFragmentActivity {
    }

    @Test
    public void onCreateInjectsTheGraphSharingItsSingletons() {
        // setup runs onCreate, where the injection happens, before any field is read.
        HostActivity first = Robolectric.buildActivity(HostActivity.class).setup().get();
        HostActivity second = Robolectric.buildActivity(HostActivity.class).setup().get();

        assertNotNull(first.advertisingDelegate);
        assertNotNull(first.audioDelegate);
        assertNotNull(first.ageGateRepository);
        assertNotNull(first.featureCheckerDelegate);
        assertNotNull(first.videoplayerHelper);
        assertNotNull(first.dynamicLinksHelper);

        // Singleton-scoped bindings are shared by both activities; unscoped ones are built anew.
        assertSame(first.advertisingDelegate, second.advertisingDelegate);
        assertSame(first.audioDelegate, second.audioDelegate);
        assertSame(first.dynamicLinksHelper, second.dynamicLinksHelper);
        // The player helper holds the same advertising delegate that the second activity received,
        // so the singleton also reaches nested dependencies.
        assertSame(first.videoplayerHelper.getAdvertisingDelegate(), second.advertisingDelegate);
        assertNotSame(first.ageGateRepository, second.ageGateRepository);
        assertNotSame(first.featureCheckerDelegate, second.featureCheckerDelegate);
    }
}
