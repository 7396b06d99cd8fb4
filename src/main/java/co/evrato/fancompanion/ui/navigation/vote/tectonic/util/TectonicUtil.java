/*
 * Loads banner images with Picasso and attaches click or touch handlers that open a banner's link
 * and report an analytics event. The image, video and touch handlers all route through
 * handleBannerClick. It opens the link inside the app when the target is "internal" and externally
 * otherwise, and does nothing for an empty link. setBannerClickWithoutVotes runs the same steps
 * inline but first checks a vote count.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

public class TectonicUtil {

    /**
     * Lazily created shared instance. Every other member is static, so the instance holds no
     * state.
     */
    public static TectonicUtil instance;

    public static TectonicUtil getInstance() {
        if (instance == null) {
            instance = new TectonicUtil();
        }

        return instance;
    }


    /**
     * Skips a null view or an empty URL. Otherwise the URL is passed through UrlTools.fixUrl and
     * Picasso loads it into the view.
     */
    public static void setBannerImage(Activity activity, ImageView bannerHolder, String banner) {
        if (bannerHolder != null && !TextUtils.isEmpty(banner)) {
            Picasso.with(activity)
                    .load(UrlTools.fixUrl(banner))
                    .into(bannerHolder);
        }
    }

    /**
     * Tracks the analytics event only after a link was opened and only when an action is given.
     * The label is passed along to name the event.
     */
    public static void handleBannerClick (Activity activity, String url, String target, Analytics.Action action, String label) {
        if (!TextUtils.isEmpty(url)) {
            if ("internal".equals(target)) {
                UrlTools.openUrlInternally(activity, url, R.color.colorPrimary);
            } else {
                UrlTools.openUrlExternally(activity, url);
            }

            if (action != null) {
                RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getAdBannerDynamic(action, label));
            }
        }
    }

    public static void setBannerClick(final Activity activity, ImageView bannerHolder, final String url, final String target, final Analytics.Action action, final String label) {
        if (bannerHolder != null) {
            bannerHolder.setOnClickListener(view -> handleBannerClick(activity, url, target, action, label));
        }
    }

    /**
     * Fires on ACTION_DOWN and consumes that event, so the link opens as soon as the view is
     * pressed. All other touch events return false and pass on.
     */
    public static void setBannerOnTouchClick(final Activity activity, VideoView videoView, final String url, final String target, final Analytics.Action action, final String label) {
        if (videoView != null) {
            videoView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handleBannerClick(activity, url, target, action, label);
                    return true;
                }
                return false;
            });
        }
    }

    public static void setBannerClick(final Activity activity, VideoView videoView, final String url, final String target, final Analytics.Action action, final String label) {
        if (videoView != null) {
            videoView.setOnClickListener(view -> handleBannerClick(activity, url, target, action, label));
        }
    }

    /**
     * votes is captured when the listener is attached. Any positive count makes every later click
     * do nothing until a new listener is set; a count of zero or less behaves like
     * handleBannerClick.
     */
    public static void setBannerClickWithoutVotes(final Activity activity, ImageView bannerHolder, final String url, final String target, final Analytics.Action action, final String label, int votes) {
        if (bannerHolder != null) {
            bannerHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (votes > 0) {
                        return;
                    }
                    if (!TextUtils.isEmpty(url)) {
                        if ("internal".equals(target)) {
                            UrlTools.openUrlInternally(activity, url, R.color.colorPrimary);
                        } else {
                            UrlTools.openUrlExternally(activity, url);
                        }

                        if (action != null) {
                            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getAdBannerDynamic(action, label));
                        }
                    }
                }
            });
        }
    }
}
