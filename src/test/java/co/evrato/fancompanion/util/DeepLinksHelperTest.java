package co.evrato.fancompanion.util;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.evrato.fancompanion.BuildConfig;
import co.evrato.fancompanion.RMApplication;
import uk.co.evrato.lvis.core.LViS;

@RunWith(RobolectricTestRunner.class)
public class DeepLinksHelperTest {

    @Test
    public void aShareLinkNamesItsScreenEventAndElement() {
        LViS.getInstance().setProject(BuildConfig.LVIS_HOST, BuildConfig.LVIS_PROJECT);
        // As HomeActivity reads a link: decoded first.
        String link = Uri.decode(RMApplication.daggerComponentFactory.provideCoreComponent().getDynamicLinksHelper()
                .buildShareUrl(null, "quiz", "12", "34"));

        assertEquals("https://www.broadcaster.example/show/?appUri=/quiz?elementId=12&eventId=34&projectId="
                + BuildConfig.LVIS_PROJECT + "&source=appShare", link);
        assertEquals("/quiz", DeepLinksHelper.getAppUri(link));
        assertEquals("34", DeepLinksHelper.getUrlParameter(link, "eventId"));
        assertEquals("12", DeepLinksHelper.getUrlParameter(link, "elementId"));
    }

    @Test
    public void aPathTargetIsItsOwnAppUri() {
        assertEquals("/latest", DeepLinksHelper.getAppUri("/latest?eventId=34&elementId=12"));
        assertEquals("12", DeepLinksHelper.getUrlParameter("/latest?eventId=34&elementId=12", "elementId"));
        assertEquals("", DeepLinksHelper.getUrlParameter("/latest", "eventId"));
    }
}
