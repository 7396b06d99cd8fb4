/*
 * Stand-in for CarouselLayoutManager (com.azoft, not served): a linear layout whose centre item is
 * the child nearest the middle of the RecyclerView. After every layout and scroll each child gets
 * the post-layout listener's transformation for its distance from the middle (in item sizes),
 * children further than maxVisibleItems from it are hidden, and the selection listeners hear when
 * the centre item changes. Not circular.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends LinearLayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public interface PostLayoutListener {
        ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    private final List<OnCenterItemSelectionListener> selectionListeners = new ArrayList<>();
    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = Integer.MAX_VALUE;
    private int centerItemPosition = RecyclerView.NO_POSITION;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        // circleLayout is ignored in this stub, so the items never wrap around, unlike the
        // library's CarouselLayoutManager, which lays them out in an endless loop when it is true.
        super(null, orientation, false);
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        selectionListeners.add(listener);
    }

    public int getCenterItemPosition() {
        View nearest = null;
        float nearestDiff = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            float diff = Math.abs(diffToCenter(getChildAt(i)));
            if (diff < nearestDiff) {
                nearestDiff = diff;
                nearest = getChildAt(i);
            }
        }
        return nearest == null ? RecyclerView.NO_POSITION : getPosition(nearest);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformChildren();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    private float diffToCenter(View child) {
        if (getOrientation() == VERTICAL) {
            float size = Math.max(1, getDecoratedMeasuredHeight(child));
            return ((getDecoratedTop(child) + getDecoratedBottom(child)) / 2f - getHeight() / 2f) / size;
        }
        float size = Math.max(1, getDecoratedMeasuredWidth(child));
        return ((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - getWidth() / 2f) / size;
    }

    private void transformChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float diff = diffToCenter(child);
            if (postLayoutListener != null) {
                ItemTransformation t = postLayoutListener.transformChild(child, diff, getOrientation());
                child.setScaleX(t.scaleX);
                child.setScaleY(t.scaleY);
                child.setTranslationX(t.translationX);
                child.setTranslationY(t.translationY);
            }
            child.setVisibility(Math.abs(diff) > maxVisibleItems ? View.INVISIBLE : View.VISIBLE);
        }
        int center = getCenterItemPosition();
        if (center != centerItemPosition) {
            centerItemPosition = center;
            for (OnCenterItemSelectionListener listener : selectionListeners) {
                listener.onCenterItemChanged(center);
            }
        }
    }
}
