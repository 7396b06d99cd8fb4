package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import co.evrato.fancompanion.R;

/**
 * Sizes the poll pager on phones: the side padding that centres one answer card of
 * poll_card_width, so the neighbouring cards show at the screen edges.
 */
public class ScreenVotingDelegate {
    private final Resources resources;
    private final DisplayMetrics displayMetrics;

    public ScreenVotingDelegate(Resources resources, DisplayMetrics displayMetrics) {
        this.resources = resources;
        this.displayMetrics = displayMetrics;
    }

    public int screenSizeForPolling() {
        int cardWidth = resources.getDimensionPixelSize(R.dimen.poll_card_width);
        return Math.max(0, (displayMetrics.widthPixels - cardWidth) / 2);
    }
}
