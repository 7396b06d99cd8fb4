/*
 * Opens the full-screen video player with a map of the content URL plus optional ad slots. It also
 * keeps one shared grid player, created lazily.
 */
package co.evrato.fancompanion.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.videoplayer.activity.VideoPlayerActivity;
import co.evrato.mercury.videoplayer.activity.VideoPlayerSource;
import co.evrato.mercury.videoplayer.activity.VideoType;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayer;

import java.util.HashMap;

public class VideoHelper {

    /**
     * Created on first use and reused for the life of the process.
     */
    private static GridVideoPlayer gridVideoPlayer;

    public static GridVideoPlayer getGridVideoPlayer() {
        if (gridVideoPlayer == null) {
            gridVideoPlayer = new GridVideoPlayer();
        }

        return gridVideoPlayer;
    }

    public static void openExternalVideoPlayer(Context context, String videoUrl, final boolean isAdvertVideo, boolean is360Video) {
        // 360 videos are refused below the API 19 level with a toast, before any intent is built.
        if (is360Video && Build.VERSION.SDK_INT < DeviceTools.API19()) {
            PopupTools.showToast(context, AppSettings.getString("error_not_supported_os_version"));
            return;
        }

        // Spaces are encoded before fixUrl runs, so "a b.mp4" becomes "a%20b.mp4". Null or empty
        // URLs pass through unchanged.
        final String videoUrlFixed = !TextUtils.isEmpty(videoUrl) ? UrlTools.fixUrl(videoUrl.replaceAll(" ", "%20")) : videoUrl;
        // The four ad slots get settings values, with keys chosen by the tablet flag, only for
        // advert videos; otherwise they are null.
        HashMap<VideoType, String> sources = new HashMap<VideoType, String>() {{
            put(VideoType.PreRollAd, (isAdvertVideo ? AppSettings.getString(RMApplication.isTablet ? "ad_atablet_preroll" : "ad_amobile_preroll") : null));
            put(VideoType.PreSponsorAd, (isAdvertVideo ? AppSettings.getString(RMApplication.isTablet ? "ad_atablet_presponsor" : "ad_amobile_presponsor") : null));
            put(VideoType.Content, videoUrlFixed);
            put(VideoType.PostSponsorAd, (isAdvertVideo ? AppSettings.getString(RMApplication.isTablet ? "ad_atablet_postsponsor" : "ad_amobile_postsponsor") : null));
            put(VideoType.PostRollAd, (isAdvertVideo ? AppSettings.getString(RMApplication.isTablet ? "ad_atablet_postroll" : "ad_amobile_postroll") : null));
        }};

        VideoPlayerSource source = new VideoPlayerSource(null, sources, is360Video);

        Intent videoPlayerIntent = new Intent(context, VideoPlayerActivity.class);
        // The player reads the source from this fixed extra key.
        videoPlayerIntent.putExtra("KEY_VIDEO_PLAYER_SOURCE", source);
        context.startActivity(videoPlayerIntent);
    }

}
