/*
 * Reads parameters from link strings and wraps Firebase Dynamic Links to receive and create links.
 * Both asynchronous methods report through a java.util.Observer, calling update with a null
 * Observable and either a Uri or null, so callers must treat null as no link or failure.
 * receiveDeepLink takes the link from an incoming intent. createDeepLink builds a short link with
 * social preview title and image plus Android and iOS parameters.
 */
package co.evrato.fancompanion.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;

import co.evrato.mercury.tools.PopupTools;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.Observer;

public class DeepLinksHelper {

    public DeepLinksHelper() {
    }

    /**
     * Returns the text after the first occurrence of the name plus one character, taken to be '=',
     * up to the next '&', '?' or the end. An absent name gives an empty string. For
     * "path?appUri=/news&id=7" and "appUri", the value starts after "appUri=" and stops at '&',
     * giving "/news".
     */
    public static String getUrlParameter(final String url, final String parameter) {
        if(url.contains(parameter)) {
            // Clamped to the length, so a name at the very end yields an empty string instead of
            // an out-of-range start.
            int start = Math.min(url.indexOf(parameter) + parameter.length() + 1, url.length());
            int end = start;
            while(end < url.length() && url.charAt(end) != '&' && url.charAt(end) != '?') {
                end++;
            }
            return url.substring(start, end);
        } else {
            return "";
        }
    }

    /**
     * Without an appUri parameter, returns the text from the first '/' up to the first '&' or '?':
     * "host/news?id=3" gives "/news".
     */
    public static String getAppUri(final String url) {
        if(url.contains("appUri")) {
            return getUrlParameter(url, "appUri");
        } else {
            int start = url.indexOf("/");
            int end = start;
            while(end < url.length() && url.charAt(end) != '&' && url.charAt(end) != '?') {
                end++;
            }
            return url.substring(start, end);
        }
    }

    public static void receiveDeepLink(final Activity activity, final Intent intent, final Observer observer) {
        FirebaseAnalytics.getInstance(activity);
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        // Null here means the intent carried no dynamic link.
                        observer.update(null, deepLink);
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failure reaches the observer the same way as an absent link.
                        observer.update(null, null);
                    }
                });
    }

    public static void createDeepLink(final Activity activity, final String title, final String imageUrl, final String url, final Observer observer) {
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(url))
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(title)
                        .setImageUrl(Uri.parse(imageUrl))
                        .build())
                .setDynamicLinkDomain("links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.example.ios")
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // On failure, the exception message, if any, is shown as a toast before
                        // the observer gets null.
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            observer.update(null, shortLink);
                        } else {
                            if (task.getException() != null) {
                                PopupTools.showToast(activity, task.getException().getMessage());
                            }
                            observer.update(null, null);
                        }
                    }
                });
    }
}
