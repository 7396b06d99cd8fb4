/*
 * Replaces the carousel's smooth scroll with a LinearSmoothScroller that overrides both where and
 * how it scrolls. calculateDtToFit aims at centres instead of edges. onTargetFound runs once the
 * target view is laid out and turns that distance into a single action. The snapMillis and
 * deceleration given to the constructor are read by every scroller this creates.
 */
package co.evrato.fancompanion.ui.views;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;

/**
 * A carousel whose smooth scrolls bring the target item to the middle in snapMillis, slowing
 * down with the given deceleration.
 */
public class CustomCarouselLayoutManager extends CarouselLayoutManager {
    private final int snapMillis;
    private final float deceleration;

    public CustomCarouselLayoutManager(int orientation, boolean circleLayout, int snapMillis, float deceleration) {
        super(orientation, circleLayout);
        this.snapMillis = snapMillis;
        this.deceleration = deceleration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Box centre minus view centre, whatever snapPreference says: a box of 0..1000 and
                // a view of 700..900 give 500 - 800 = -300.
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }

            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                int dx = calculateDxToMakeVisible(targetView, SNAP_TO_ANY);
                int dy = calculateDyToMakeVisible(targetView, SNAP_TO_ANY);
                // The calculate methods return how far the view must move, so they are negated to
                // get the scroll distance; the duration stays snapMillis however far the target
                // is.
                action.update(-dx, -dy, snapMillis, new DecelerateInterpolator(deceleration));
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
