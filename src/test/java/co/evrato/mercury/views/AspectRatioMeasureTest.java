/*
 * Measures custom views with an exact width and an at-most height. It checks that the aspect-ratio
 * views derive their height from the width, and that DynamicHeightRelativeLayout takes its set
 * height even when that height exceeds the parent's limit or is zero.
 */
package co.evrato.mercury.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class AspectRatioMeasureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Imitates a parent that fixes the width and caps the height; the view is returned so the
     * measured height can be read in the same expression.
     */
    private static View measure(View view, int width, int maxHeight) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
        return view;
    }

    @Test
    public void heightIsWidthTimesRatio() {
        SimpleAspectRatioImageView image = new SimpleAspectRatioImageView(app);
        image.setAspectRatio(9f / 16f);
        // 320 × 9/16 = 180.
        assertEquals(180, measure(image, 320, 1000).getMeasuredHeight());

        AspectRatioTextureView surface = new AspectRatioTextureView(app);
        surface.setAspectRatio(1080 / 1920f);
        // 1080 × 1080/1920 = 607.5, which is measured as 607.
        assertEquals(607, measure(surface, 1080, 2000).getMeasuredHeight());
    }

    @Test
    public void dynamicHeightOverridesTheParentEvenWhenZero() {
        DynamicHeightRelativeLayout layout = new DynamicHeightRelativeLayout(app);
        layout.setHeight(900);
        // 900 is above the AT_MOST limit of 500, yet it becomes the measured height.
        assertEquals(900, measure(layout, 300, 500).getMeasuredHeight());
        layout.setHeight(0);
        // Zero is kept as a real height, not treated as unset.
        assertEquals(0, measure(layout, 300, 500).getMeasuredHeight());
    }
}
