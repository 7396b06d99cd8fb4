/*
 * Scales pages horizontally by distance from the centre: 0.98 at position 0, and 0.48 at ±1.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.util;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

public class VotePagerXTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float scale = Math.abs(Math.abs(position) - 1) / 2 + 0.48f;
        page.setScaleX(scale);
    }
}
