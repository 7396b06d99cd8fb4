/*
 * Shares an element's title followed by a space and its deep link. It then logs a share event for
 * articles or galleries; other element kinds are shared without tracking.
 */
package co.evrato.fancompanion.util;

import android.app.Activity;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.mercury.tools.ShareTools;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

public class ShareHelper {

    public static void share(Activity activity, Event event, Element element) {
        String title = LViSBridge.Parser.getDataTitleText(element);
        ShareTools.share(activity, title, title + " " + LViSBridge.Parser.getDataDeepLink(element));

        if (LViSBridge.isArticleElement(element)) {
            RMApplication.globalTracker.trackEvent(GATracker.Category.ARTICLE, GATracker.Action.SHARE, title);
        } else if (LViSBridge.isGalleryElement(element)) {
            RMApplication.globalTracker.trackEvent(GATracker.Category.GALLERY, GATracker.Action.SHARE, title);
        }
    }
}
