/*
 * Binds the non-social grid tiles: get-the-look, promo tile, MPU, SSTO, ad scroller and app promo
 * cells. bind classifies the cell's element through LViSBridge, and the first branch that matches
 * loads that tile's image URL into the plain and gif image views and installs a click listener.
 * Promo tiles and MPUs also log an impression. A click goes to HomeActivity, its latest fragment
 * or UrlTools. Every route except the MPU one requires the holder's activity to be a HomeActivity.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.lvis.LViSBridge.Parser;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.Promo;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.tools.DateTimeTools;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.views.SimpleAspectRatioImageView;

import pl.droidsonroids.gif.GifImageView;

import uk.co.evrato.lvis.model.elements.base.Element;

public class OtherViewHolder extends GridViewHolder {

    private Activity activity;

    private ImageView image;
    private GifImageView gifImage;

    OtherViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;

        image = (ImageView) itemView.findViewById(R.id.image);
        gifImage = (GifImageView) itemView.findViewById(R.id.image_gif);
    }

    @Override
    public void bind(final GridCell cell, int position) {
        // All six kinds are computed up front, but the if-chain tests them in this order: GTL,
        // promo tile, MPU, SSTO, ad scroller, Promo. An element that matches several kinds takes
        // the first branch. If none match, only the aspect ratio is applied.
        boolean isPromoTile = LViSBridge.isPromoTileElement(cell.getElement());
        boolean isMPUElement = LViSBridge.isMPUElement(cell.getElement());
        boolean isSSTOElement = LViSBridge.isSSTOElement(cell.getElement());
        boolean isAdScrollerElement = LViSBridge.isAdScrollerElement(cell.getElement());
        boolean isPromoElement = cell.getElement() instanceof Promo;
        boolean isGTLElement = LViSBridge.isGTLElement(cell.getElement());

        // 0.5625 is 9/16. Hero cells switch to 1.
        float imageRatio = 0.5625f;

        if (cell.getType() == GridCell.Type.Hero) {
            imageRatio = 1f;
        }

        ((SimpleAspectRatioImageView) image).setAspectRatio(imageRatio);

        if (isGTLElement) {
            final String promoTileImageUrl = Parser.getPromoTileImageUrl(cell.getElement());

            loadImage(activity, image, gifImage, promoTileImageUrl);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is tracked before the HomeActivity check, so it is counted even
                    // when no screen opens. The label is the value from
                    // DateTimeTools.getPromoTileDate.
                    RMApplication.globalTracker.trackEvent(GATracker.Category.GET_THE_LOOK, GATracker.Action.CLICK, DateTimeTools.getPromoTileDate());

                    if (activity != null && activity instanceof HomeActivity) {
                        openGtl(cell.getElement());
                    }

                }
            });

        } else if (isPromoTile) {
            final String promoTileImageUrl = Parser.getPromoTileImageUrl(cell.getElement());
            final String promoTileUrl = Parser.getPromoTileUrl(cell.getElement());

            loadImage(activity, image, gifImage, promoTileImageUrl);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RMApplication.globalTracker.trackEvent(GATracker.Category.PROMO_TILE, GATracker.Action.CLICK, "(not set)");

                    if (activity != null && activity instanceof HomeActivity) {
                        ((HomeActivity) activity).openAnyURI(promoTileUrl);
                    }
                }
            });

            // The impression is logged on every bind, so scrolling a tile away and back logs
            // another one.
            RMApplication.globalTracker.trackEvent(GATracker.Category.PROMO_TILE, GATracker.Action.IMPRESSION, "(not set)");

        } else if (isMPUElement) {
            final String mpuName = Parser.getMPUName(cell.getElement());
            String mpuImageUrl = Parser.getMPUImageUrl(cell.getElement());
            final String mpuClickUrl = Parser.getMPUClickUrl(cell.getElement());
            final String mpuClickTarget = Parser.getMPUClickTarget(cell.getElement());

            loadImage(activity, image, gifImage, mpuImageUrl);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the exact string "internal" opens the URL in-app with the primary
                    // colour. Any other value, including null, opens it externally.
                    if ("internal".equals(mpuClickTarget)) {
                        UrlTools.openUrlInternally(activity, mpuClickUrl, R.color.colorPrimary);
                    } else {
                        UrlTools.openUrlExternally(activity, mpuClickUrl);
                    }

                    RMApplication.globalTracker.trackEvent(GATracker.Category.MPU, GATracker.Action.CLICK, mpuName);
                }
            });

            // MPU impressions are labelled with the MPU name, like its clicks, and are logged on
            // every bind.
            RMApplication.globalTracker.trackEvent(GATracker.Category.MPU, GATracker.Action.IMPRESSION, mpuName);

        } else if (isSSTOElement) {
            final String sstoName = Parser.getSSTOName(cell.getElement());
            final String sstoImageUrl = Parser.getSSTOImageUrl(cell.getElement());

            loadImage(activity, image, gifImage, sstoImageUrl);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The SSTO screen opens first and the click is tracked after it. The tracking
                    // happens even when openSsto finds no HomeActivity or latest fragment.
                    openSsto(cell.getElement());

                    RMApplication.globalTracker.trackEvent(GATracker.Category.SSTO, GATracker.Action.CLICK, sstoName);
                }
            });

        } else if (isAdScrollerElement) {
            String adScrollerImageUrl = Parser.getAdScrollerImageUrl(cell.getElement());

            loadImage(activity, image, gifImage, adScrollerImageUrl);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ad scroller tiles reuse the SSTO screen and log no analytics event.
                    openSsto(cell.getElement());
                }
            });

        } else if (isPromoElement) {
            // The cast is guarded by the instanceof test behind isPromoElement.
            final AppSettings.Promo promo = ((Promo) cell.getElement()).getPromo();

            loadImage(activity, image, gifImage, promo.image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null && activity instanceof HomeActivity) {
                        ((HomeActivity) activity).openTab(promo.uri);
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless the activity is a HomeActivity whose latest fragment exists. In that
     * case the fragment shows the SSTO screen for the element.
     */
    private void openSsto(Element element) {
        if (activity != null && activity instanceof HomeActivity && ((HomeActivity) activity).getLatestFragment() != null) {
            ((HomeActivity) activity).getLatestFragment().showSSTOFragment(element);
        }
    }

    /**
     * Follows the same guard as openSsto, and the GTL URL is parsed only after the guard passes.
     */
    private void openGtl(Element element) {
        if (activity != null && activity instanceof HomeActivity && ((HomeActivity) activity).getLatestFragment() != null) {
            String url = Parser.getGTLUrl(element);

            ((HomeActivity) activity).getLatestFragment().showGTLFragment(url);
        }
    }

}
