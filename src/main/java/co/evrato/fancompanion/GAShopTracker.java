package co.evrato.fancompanion;

import android.content.Context;

import co.evrato.mercury.analytics.GoogleAnalyticsTracker;

/**
 * The shop's Google Analytics tracker (RMApplication.shopTracker): mercury's tracker for the shop's
 * tracking id, with the event categories and actions of the shop screens.
 */
public class GAShopTracker extends GoogleAnalyticsTracker {

    public GAShopTracker(Context context, String trackingId) {
        super(context, trackingId);
    }

    public static class Category {
        public static final String PRODUCT = "Product";
        public static final String PRODUCT_INFO = "Product info";
        public static final String SIZE_GUIDE = "Size guide";
        public static final String DELIVERY_AND_RETURNS = "Delivery and returns";
        public static final String BUY_NOW = "Buy now";
        public static final String PAY_WITH_CARD = "Pay with card";
    }

    public static class Action {
        public static final String CLICK = "Click";
        public static final String VIEW = "View";
    }
}
