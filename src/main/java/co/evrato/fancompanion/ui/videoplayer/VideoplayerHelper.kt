/*
 * Chooses how a video is played and launches it. openVideo takes a feed element or ids already
 * extracted from one, picks ad URL keys from AppSettings according to the age gate, reads the
 * Brightcove account settings, then branches on the playback type from resources. The web view
 * type only calls the listener, Brightcove IMA gets raw Intent extras, and the VAST types get a
 * VideoPlayerSource built around buildVideoSources.
 */
package co.evrato.fancompanion.ui.videoplayer

import android.app.Activity
import android.content.Intent

import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.lvis.AppSettings
import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate
import co.evrato.fancompanion.util.data.DataStorageRepository
import co.evrato.mercury.videoplayer.activity.BrightcoveIMAActivity
import co.evrato.mercury.videoplayer.activity.VideoPlayerActivity
import co.evrato.mercury.videoplayer.activity.VideoPlayerSource
import co.evrato.mercury.videoplayer.activity.VideoType

import uk.co.evrato.lvis.model.elements.base.Element

/**
 * The repository supplies resource values and the delegate answers the legal age check; both are
 * used on every openVideo call.
 */
class VideoplayerHelper(
        val repository: DataStorageRepository,
        val advertisingDelegate: AdvertisingDelegate
) {
    /**
     * Values matched against getPlaybackSupportType in openVideo; any value other than the first
     * three also takes the native VAST path.
     */
    object Types {
        const val WEB_VIEW = "webview" // To hand the video over to the WebviewVideoListener
        const val BRIGHTCOVE_PLAYER_IMA =
                "brightcove_player_ima" // To start a BrightcoveIMAActivity to play the video via Brightcove with their implementation of IMA
        const val BRIGHTCOVE_PLAYER_VAST =
                "brightcove_player_vast" // To start a VideoPlayerActivity to play the video via Brightcove with our implementation of VAST
        const val NATIVE_PLAYER_VAST =
                "native_player_vast" // To start a VideoPlayerActivity to play the video via a NativePlayer with our implementation of VAST
    }

    /**
     * Intent extra names used by openVideo; all but KEY_VIDEO_PLAYER_SOURCE are used only on the
     * Brightcove IMA path.
     */
    object Keys {
        const val KEY_VIDEO_PLAYER_SOURCE = "KEY_VIDEO_PLAYER_SOURCE"
        const val EXTRA_BRIGHTCOVE_ADS_PRE = "extra_brightcove_ads_pre"
        const val EXTRA_BRIGHTCOVE_ADS_POST = "extra_brightcove_ads_post"
        const val EXTRA_BRIGHTCOVE_ACCOUNT_ID = "extra_brightcove_account_id"
        const val EXTRA_BRIGHTCOVE_VIDEO_ID = "extra_brightcove_video_id"
        const val EXTRA_BRIGHTCOVE_REFERENCE_ID = "extra_brightcove_video_reference"
        const val EXTRA_BRIGHTCOVE_POLICY_ID = "extra_brightcove_policy_id"
        const val EXTRA_BRIGHTCOVE_PLAY_ICON = "extra_brightcove_play_icon"
        const val EXTRA_BRIGHTCOVE_PAUSE_ICON = "extra_brightcove_pause_icon"
        const val EXTRA_BRIGHTCOVE_APP_VERSION = "extra_brightcove_app_version"
        const val EXTRA_BRIGHTCOVE_BRAND_PLATFORM_ID = "extra_brightcove_brand_platform_id"
        const val EXTRA_BRIGHTCOVE_DEVICE_ID = "extra_brightcove_deviceId"
    }

    /**
     * Always returns five entries, one per VideoType slot. When advertorial is false, every ad
     * slot gets an empty string rather than null, so preAd = "x" still maps PreRollAd to "".
     * Content always takes videoReference as given, even when it is null.
     */
    fun buildVideoSources(advertorial: Boolean, preAd: String?, preSponsorAd: String?, videoReference: String?, postSponsorAd: String?, postAd: String?): HashMap<VideoType, String?> {

        val videoSources = HashMap<VideoType, String?>()
        videoSources.put(VideoType.PreRollAd, if (advertorial) preAd else "")
        videoSources.put(VideoType.PreSponsorAd, if (advertorial) preSponsorAd else "")
        videoSources.put(VideoType.Content, videoReference)
        videoSources.put(VideoType.PostSponsorAd, if (advertorial) postSponsorAd else "")
        videoSources.put(VideoType.PostRollAd, if (advertorial) postAd else "")

        return videoSources
    }

    /**
     * Returns false only when age_gate_enabled is exactly "true", the age gate support flag in
     * resources is on, and the delegate reports the user as under age. A missing setting counts as
     * disabled.
     */
    fun isAgeGateSatisfied(activity: android.app.Activity): Boolean {
        if (AppSettings.getString("age_gate_enabled") == "true" && activity.getResources().getBoolean(R.bool.theme_functionality_age_gate_supported_func)) {
            if (!advertisingDelegate.isUserLegalAge()) {
                return false
            }
        }
        return true
    }

    /**
     * The returned string selects the branch in openVideo.
     */
    fun getPlaybackSupportType(): String {
        return repository.getStringFromAndroidResource(R.string.theme_video_playback_support_type_func)
    }

    /**
     * Extracts the Brightcove reference id, the video id and the stream URL, then delegates.
     * advertorial is the negation of the no-ads flag, so a no-ads element gets no ads in any
     * player.
     */
    fun openVideo(activity: android.app.Activity, videoElement: Element, playIcon: Int, pauseIcon: Int, onWebviewVideo: WebviewVideoListener?) {
        val referenceIdBrightcove = LViSBridge.Parser.getBrightcoveVideoreferenceId(videoElement)
        val videoIdBrightcove = LViSBridge.Parser.getBrightcoveVideoId(videoElement)
        val videoStreamUrl = LViSBridge.Parser.getDataVideoUrl(videoElement)
        val advertorial = !LViSBridge.Parser.getDataVideoNoads(videoElement)
        openVideo(activity, videoStreamUrl, referenceIdBrightcove, videoIdBrightcove, advertorial, playIcon, pauseIcon, onWebviewVideo)
    }

    fun openVideo(activity: android.app.Activity, videoStreamUrl: String?, referenceIdBrightcove: String?, videoIdBrightcove: String?, advertorial: Boolean, playIcon: Int, pauseIcon: Int, onWebviewVideo: WebviewVideoListener?) {

        var preAd: String? = null
        var preSponsorAd: String? = null
        var postSponsorAd: String? = null
        var postAd: String? = null

        //When the age gate is completed, show regular ads. Otherwise show eligible ads
        val adKeys = if (isAgeGateSatisfied(activity)) {
            arrayOf("ad_preroll", "ad_presponsor",
                    "ad_postsponsor", "ad_postroll")
        } else {
            arrayOf("age_gate_ad_preroll", "age_gate_ad_presponsor",
                    "age_gate_ad_postsponsor", "age_gate_ad_postroll")
        }

        // These indexes rely on both key arrays listing pre-roll, pre-sponsor, post-sponsor and
        // post-roll in that order.
        preAd = AppSettings.getString(adKeys[0])
        preSponsorAd = AppSettings.getString(adKeys[1])
        postSponsorAd = AppSettings.getString(adKeys[2])
        postAd = AppSettings.getString(adKeys[3])

        val accountId = AppSettings.getString("brightcove_account_id")

        val policyKey = AppSettings.getString("brightcove_policy_key")

        val playerType = getPlaybackSupportType()

        when (playerType) {

            Types.WEB_VIEW -> {
                // No activity is started here. With a null listener nothing happens at all, and
                // the ad and Brightcove values read above go unused.
                onWebviewVideo?.proceed()
            }

            Types.BRIGHTCOVE_PLAYER_IMA -> {

                val brightCoveIma = Intent(activity, BrightcoveIMAActivity::class.java)

                //Regular values
                brightCoveIma.putExtra(Keys.EXTRA_BRIGHTCOVE_ACCOUNT_ID, accountId)
                brightCoveIma.putExtra(Keys.EXTRA_BRIGHTCOVE_POLICY_ID, policyKey)
                brightCoveIma.putExtra(Keys.EXTRA_BRIGHTCOVE_VIDEO_ID, videoIdBrightcove)

                //Reference video ID
                brightCoveIma.putExtra(Keys.EXTRA_BRIGHTCOVE_REFERENCE_ID, referenceIdBrightcove)

                //Ads
                brightCoveIma.putExtra(Keys.EXTRA_BRIGHTCOVE_ADS_PRE, if (!preAd.isNullOrEmpty() && advertorial) preAd else null)
                // As with the pre-roll extra, an empty URL or a non-advertorial video puts null,
                // so postAd = "" gives null. Sponsor ads are never passed to this player.
                brightCoveIma.putExtra(Keys.EXTRA_BRIGHTCOVE_ADS_POST, if (!postAd.isNullOrEmpty() && advertorial) postAd else null)

                //Icons
                brightCoveIma.putExtra(Keys.EXTRA_BRIGHTCOVE_PLAY_ICON, playIcon)
                brightCoveIma.putExtra(Keys.EXTRA_BRIGHTCOVE_PAUSE_ICON, pauseIcon)

                //For analytics
                brightCoveIma.putExtra(Keys.EXTRA_BRIGHTCOVE_APP_VERSION, "9.0.5")
                // The device id and brand platform extras are added only when the analytics
                // heartbeat flag is on.
                if (repository.getBooleanFromAndroidResource(R.bool.theme_functionality_enable_analytics_heartbeat_func)) {
                    brightCoveIma.putExtra(Keys.EXTRA_BRIGHTCOVE_DEVICE_ID, RMApplication.sGlobalAnalyticsTracker.getDeviceId())
                    brightCoveIma.putExtra(Keys.EXTRA_BRIGHTCOVE_BRAND_PLATFORM_ID, "FC")
                }

                activity.startActivity(brightCoveIma)
            }

            Types.BRIGHTCOVE_PLAYER_VAST -> {
                // A non-empty reference id wins over the video id, and the flag tells
                // VideoPlayerSource which kind it got. With reference "" and video id "123", "123"
                // is used and the flag is false.
                val useReferenceId = referenceIdBrightcove != null && !referenceIdBrightcove.isEmpty()
                val videoReference = if (useReferenceId) referenceIdBrightcove else videoIdBrightcove

                val videoSource = VideoPlayerSource(buildVideoSources(advertorial, preAd, preSponsorAd, videoReference, postSponsorAd, postAd), accountId, policyKey, useReferenceId, playIcon, pauseIcon)

                val activityIntent = Intent(activity, VideoPlayerActivity::class.java)
                activityIntent.putExtra(Keys.KEY_VIDEO_PLAYER_SOURCE, videoSource)

                activity.startActivity(activityIntent)
            }

            // Types.NATIVE_PLAYER_VAST and any other type
            else -> {
                // An empty stream URL becomes null in the content slot. This source carries no
                // Brightcove account, policy key or icons.
                val videoReference = if (videoStreamUrl.isNullOrEmpty()) null else videoStreamUrl

                val videoSource = VideoPlayerSource(buildVideoSources(advertorial, preAd, preSponsorAd, videoReference, postSponsorAd, postAd))

                val activityIntent = Intent(activity, VideoPlayerActivity::class.java)
                activityIntent.putExtra(Keys.KEY_VIDEO_PLAYER_SOURCE, videoSource)

                activity.startActivity(activityIntent)
            }
        }
    }

    /**
     * Callback used only by the web view playback type, so the caller plays the video itself.
     */
    interface WebviewVideoListener {
        fun proceed()
    }
}
