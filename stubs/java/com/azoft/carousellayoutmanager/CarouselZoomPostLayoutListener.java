/*
 * Stand-in for CarouselLayoutManager's CarouselZoomPostLayoutListener (com.azoft, not served):
 * the app always gives its own transformChild.
 */
package com.azoft.carousellayoutmanager;

public abstract class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {
}
