/*
 * Keeps the constructor's context as an Activity and passes it, with each call's own arguments, to
 * TectonicUtil's banner methods.
 */
package co.evrato.fancompanion.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.util.TectonicUtil;

/**
 * Banner image and click for one screen's activity, as TectonicUtil does them.
 */
public class ImageActionHelper {
    private final Activity activity;

    public ImageActionHelper(Context context) {
        // The cast throws ClassCastException here, at construction, when the context is not an
        // Activity.
        this.activity = (Activity) context;
    }

    public void setBannerImage(ImageView bannerHolder, String banner) {
        TectonicUtil.setBannerImage(activity, bannerHolder, banner);
    }

    public void setBannerClick(ImageView bannerHolder, String url, String target, Analytics.Action action, String label) {
        TectonicUtil.setBannerClick(activity, bannerHolder, url, target, action, label);
    }
}
