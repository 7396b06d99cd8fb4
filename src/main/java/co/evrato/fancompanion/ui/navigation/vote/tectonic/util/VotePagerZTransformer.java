/*
 * Scales pages evenly by distance from the centre. On Lollipop and later, it also slides
 * neighbours inward and raises the centre page.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.util;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import co.evrato.fancompanion.RMApplication;

public class VotePagerZTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Position 0 gives 1.0, ±0.5 gives 0.75, and ±1 gives 0.5.
        float scale = Math.abs(Math.abs(position) - 1) / 2 + 0.5f;
        page.setScaleX(scale);
        page.setScaleY(scale);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (RMApplication.isTablet) {
                if (position > -1 && position < 1) {
                    // At position 0.5 on a 1000 px page, this is -0.5 × 1000 × 0.4 = -200 px.
                    // Pages outside (-1, 1) are reset to 0.
                    page.setTranslationX(-position * page.getWidth() * 0.4f);
                } else {
                    page.setTranslationX(0);
                }

                // Elevation equals the scale, so the centre page (1.0) draws above its neighbours
                // (0.5).
                page.setTranslationZ(scale);
            } else {
                if (position > -1 && position < 1) {
                    page.setTranslationX(-position * page.getWidth() * 0.2f);
                } else {
                    page.setTranslationX(0);
                }

                page.setTranslationZ(scale);
            }
        }
    }
}
