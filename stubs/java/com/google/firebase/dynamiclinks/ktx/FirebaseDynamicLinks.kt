/*
 * Stand-in for firebase-dynamic-links-ktx (Google's Kotlin wrapper, not served): the DSL over the
 * served Java API, firebase-dynamic-links 18.0.0. Its Java builders have setters only, so the DSL's
 * link and iOS builders keep the values that the DSL assigns and pass each on to the Java builder.
 */
package com.google.firebase.dynamiclinks.ktx

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.ktx.Firebase

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()

class LinkBuilder(val builder: DynamicLink.Builder) {
    var link: Uri? = null
        set(value) { field = value; value?.let { builder.setLink(it) } }
    var domainUriPrefix: String? = null
        set(value) { field = value; value?.let { builder.setDomainUriPrefix(it) } }
}

class IosParametersBuilder(val builder: DynamicLink.IosParameters.Builder) {
    var appStoreId: String? = null
        set(value) { field = value; value?.let { builder.setAppStoreId(it) } }
}

fun FirebaseDynamicLinks.shortLinkAsync(init: LinkBuilder.() -> Unit): Task<ShortDynamicLink> =
    LinkBuilder(createDynamicLink()).apply(init).builder.buildShortDynamicLink()

fun LinkBuilder.androidParameters(init: DynamicLink.AndroidParameters.Builder.() -> Unit) {
    builder.setAndroidParameters(DynamicLink.AndroidParameters.Builder().apply(init).build())
}

fun LinkBuilder.iosParameters(bundleId: String, init: IosParametersBuilder.() -> Unit) {
    builder.setIosParameters(IosParametersBuilder(DynamicLink.IosParameters.Builder(bundleId)).apply(init).builder.build())
}

fun LinkBuilder.socialMetaTagParameters(init: DynamicLink.SocialMetaTagParameters.Builder.() -> Unit) {
    builder.setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder().apply(init).build())
}
