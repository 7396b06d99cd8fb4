/*
 * Watches a carousel's RecyclerView and acts each time scrolling comes to rest. It asks the layout
 * manager for the item nearest the centre, measures the pixel distance between that item's middle
 * and the list's middle, and smooth-scrolls by it. The correction scroll ends in another idle
 * state, where a zero distance starts nothing further.
 */
package co.evrato.fancompanion.ui.views;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;

/**
 * When a carousel stops scrolling, glides its centre item to the middle with the interpolator.
 */
public class CustomCenterScrollListener extends RecyclerView.OnScrollListener {
    private final CarouselLayoutManager layoutManager;
    private final Interpolator interpolator;

    public CustomCenterScrollListener(CarouselLayoutManager layoutManager, Interpolator interpolator) {
        this.layoutManager = layoutManager;
        this.interpolator = interpolator;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // The view is null when the centre item is not attached, for example with an empty
        // adapter; then nothing moves.
        View center = layoutManager.findViewByPosition(layoutManager.getCenterItemPosition());
        if (center == null) {
            return;
        }
        if (layoutManager.getOrientation() == CarouselLayoutManager.VERTICAL) {
            // Example: an item spanning 100..500 in a list 800 high gives 300 - 400 = -100, and
            // scrolling by -100 moves the item's middle to 400.
            int delta = (center.getTop() + center.getBottom()) / 2 - recyclerView.getHeight() / 2;
            if (delta != 0) recyclerView.smoothScrollBy(0, delta, interpolator);
        } else {
            int delta = (center.getLeft() + center.getRight()) / 2 - recyclerView.getWidth() / 2;
            if (delta != 0) recyclerView.smoothScrollBy(delta, 0, interpolator);
        }
    }
}
