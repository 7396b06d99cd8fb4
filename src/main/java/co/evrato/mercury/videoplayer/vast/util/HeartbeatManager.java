package co.evrato.mercury.videoplayer.vast.util;

import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.brightcove.player.event.Event;
import com.brightcove.player.view.BrightcovePlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Media heartbeat tracking of one Brightcove video session through Adobe Media analytics: the
 * session opens with the video's name and length, plays and stops at the player's playhead,
 * opens and completes each ad of the pre-roll (pod position 0) or post-roll (1) break, and ends
 * with complete and close. Nothing is tracked before initMediaHearbeat.
 */
public class HeartbeatManager {

    /**
     * Seconds between the heartbeats Adobe sends while the video plays.
     */
    private static final int HEARTBEAT_SECONDS = 10;
    private static final String PLAYER_NAME = "Brightcove";

    /**
     * The player activity whose playhead the heartbeats report.
     */
    public static abstract class HeartbeatManagerInterface extends BrightcovePlayer {
        public abstract Double getCurrentPlayback();
    }

    private HeartbeatManagerInterface delegate;
    private String mediaName;
    private double length;
    private String adName;

    public void initMediaHearbeat(HeartbeatManagerInterface delegate, String appVersion, double length, String name,
                                  String videoId, String deviceId, String brandPlatformId) {
        this.delegate = delegate;
        this.mediaName = name;
        this.length = length;

        MediaSettings settings = Media.settingsWith(name, length, PLAYER_NAME, brandPlatformId);
        settings.trackSeconds = HEARTBEAT_SECONDS;
        Media.open(settings, null);

        Map<String, Object> contextData = new HashMap<>();
        contextData.put("videoId", videoId);
        contextData.put("deviceId", deviceId);
        contextData.put("appVersion", appVersion);
        Media.track(name, contextData);
    }

    public void trackPlay() {
        if (mediaName != null) {
            Media.play(mediaName, delegate.getCurrentPlayback());
        }
    }

    public void trackPause() {
        if (mediaName != null) {
            Media.stop(mediaName, delegate.getCurrentPlayback());
        }
    }

    public void trackAdStart(Event event, long podPosition) {
        if (mediaName == null) {
            return;
        }
        adName = mediaName + (podPosition == 0 ? " preroll" : " postroll");
        Media.open(Media.adSettingsWith(adName, 0, PLAYER_NAME, mediaName, podPosition == 0 ? "preroll" : "postroll",
                podPosition, null), null);
        Media.play(adName, 0);
    }

    public void trackAdComplete(Event event, long podPosition) {
        if (adName != null) {
            Media.complete(adName, 0);
            Media.close(adName);
            adName = null;
        }
    }

    public void trackCompleteAndSessionEnd() {
        if (mediaName != null) {
            Media.complete(mediaName, length);
            Media.close(mediaName);
            mediaName = null;
        }
    }
}
