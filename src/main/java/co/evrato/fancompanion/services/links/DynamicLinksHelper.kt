/*
 * Turns an app deep link into a shortened Firebase Dynamic Link and opens the system share sheet
 * with it. share is the entry point: it builds the long link with buildShareUrl and the link
 * domain with toHttpsUrl, then passes the short link to launchShareChooser, which starts the
 * chooser through the constructor's Context. On failure only a Crashlytics log is written and no
 * sheet opens.
 */
package co.evrato.fancompanion.services.links

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.iosParameters
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import com.google.firebase.ktx.Firebase
import uk.co.evrato.lvis.core.LViS

class DynamicLinksHelper(private val context: Context) {

    companion object {
        const val SOURCE = "source"
    }

    // Turns an "applinks:" domain into an https URL prefix
    fun toHttpsUrl(domain: String): String {
        return domain.replace("applinks:", "https://", false)
    }

    /**
     * A null path, elementId or eventId is concatenated as the text "null". A null or empty
     * baseUrl falls back to the default show URL. Example: path "quiz", elementId "e1", eventId
     * "v2" give ".../?appUri=/quiz?elementId%3De1%26eventId%3Dv2%26projectId%3D...".
     */
    fun buildShareUrl(baseUrl: String?, path: String?, elementId: String?, eventId: String?): String {

        // The app URI is passed already percent-encoded as a query parameter
        val encodedUrl = "/" + path + "?elementId%3D" + elementId + "%26eventId%3D" + eventId +
            "%26projectId%3D" + LViS.getInstance().projectUuid + "%26source%3DappShare"

        return (baseUrl?.takeIf { it.isNotEmpty() } ?: "https://www.broadcaster.example/show") + "/?appUri=" + encodedUrl
    }

    fun launchShareChooser(shareLink: Uri?) {
        val intent = Intent()
        intent.type = "text/plain"
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, shareLink.toString())
        val chooserIntent = Intent.createChooser(intent, "Share")
        // NEW_TASK is required because the context may not be an Activity, and starting an
        // activity from such a context without this flag throws.
        chooserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(chooserIntent)
    }

    fun share(
        title: String?,
        description: String?,
        image: String?,
        path: String?,
        elementId: String?,
        eventId: String?,
        baseUrl: String?
    ) {

        Firebase.dynamicLinks.shortLinkAsync {
            link = Uri.parse(buildShareUrl(baseUrl, path, elementId, eventId))
            domainUriPrefix = toHttpsUrl("applinks:links.example")
            androidParameters { }
            iosParameters("com.example.show") { appStoreId = "APP_STORE_ID" }
            socialMetaTagParameters {
                // Each tag is set only for a non-null, non-empty value, so missing fields leave
                // that preview tag unset.
                title.takeUnless { it.isNullOrEmpty() }?.run {
                    setTitle(title)
                }
                description.takeUnless { it.isNullOrEmpty() }?.run {
                    setDescription(description)
                }
                image.takeUnless { it.isNullOrEmpty() }?.run {
                    setImageUrl(Uri.parse(image))
                }
            }
        }
            .addOnSuccessListener {
                launchShareChooser(it.shortLink)
            }
            .addOnFailureListener {
                FirebaseCrashlytics.getInstance().log("Unable to generate Firebase Dynamic share link")
            }
    }

}
