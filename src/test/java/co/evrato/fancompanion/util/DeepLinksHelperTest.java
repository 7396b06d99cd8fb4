/*
 * Covers deep links in two ways. The first test builds a share URL, launches the app with it and
 * waits until that element's gallery opens. The second test uses the static helpers that split a
 * path target into its app URI and its query parameters.
 */
package co.evrato.fancompanion.util;

import static co.evrato.fancompanion.Stubs.startApp;
import static co.evrato.fancompanion.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.evrato.fancompanion.BuildConfig;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.react.ui.elements.GalleryFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import uk.co.evrato.lvis.core.LViS;

@RunWith(RobolectricTestRunner.class)
public class DeepLinksHelperTest {

    @Test
    public void theAppLaunchedWithAShareLinkOpensItsElement() throws Exception {
        // The share URL is built for the project set here from the build config.
        LViS.getInstance().setProject(BuildConfig.LVIS_HOST, BuildConfig.LVIS_PROJECT);
        String link = RMApplication.daggerComponentFactory.provideCoreComponent().getDynamicLinksHelper()
                .buildShareUrl(null, "latest", "102", "e1a70001");

        HomeActivity home = startApp(link);
        waitUntil("the gallery", 15000, () -> home.getLatestFragment().getDetailFragment() instanceof GalleryFragment);
        // The id 102 given to buildShareUrl as a string comes back as the latest fragment's active
        // element.
        assertEquals(102, home.getLatestFragment().getActiveElementId());
    }

    @Test
    public void aPathTargetIsItsOwnAppUri() {
        // The query string is cut off, leaving the path as the app URI.
        assertEquals("/latest", DeepLinksHelper.getAppUri("/latest?eventId=34&elementId=12"));
        assertEquals("12", DeepLinksHelper.getUrlParameter("/latest?eventId=34&elementId=12", "elementId"));
        // A parameter that is absent yields an empty string, not null.
        assertEquals("", DeepLinksHelper.getUrlParameter("/latest", "eventId"));
    }
}
