package co.evrato.mercury.tools;

import android.app.Activity;

import java.util.Observer;

public class DownloadTools {

    private DownloadTools() {
    }

    /**
     * Caches an MP4 video; the observer gets its local path, or null if the download failed.
     */
    public static void downloadAndCacheMp4(Activity activity, String url, Observer observer) {
        HttpTools.downloadAndCache(activity, url, ".mp4", observer);
    }
}
