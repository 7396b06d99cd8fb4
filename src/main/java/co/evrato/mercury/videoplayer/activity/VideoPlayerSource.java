/*
 * Parcelable holder for what VideoPlayerActivity plays: an optional thumbnail url, a map from
 * VideoType slot to url, and a 360 flag. It travels in the activity's intent, so writeToParcel and
 * the Parcel constructor must write and read the same fields in the same order: thumbnail, then
 * the flag as text, then a Bundle holding the map as a Serializable.
 */
package co.evrato.mercury.videoplayer.activity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Video source: thumbnail url, video urls per VideoType and 360 flag
 */
public class VideoPlayerSource implements Parcelable {

    private String thumbnailUrl;
    /**
     * A slot missing from the map has no url; the activity reads the map by slot.
     */
    private HashMap<VideoType, String> videoUrls;
    private boolean video360;

    public VideoPlayerSource(String thumbnailUrl, HashMap<VideoType, String> videoUrls, boolean video360) {
        this.thumbnailUrl = thumbnailUrl;
        this.videoUrls = videoUrls;
        this.video360 = video360;
    }

    public VideoPlayerSource(HashMap<VideoType, String> videoUrls) {
        // Defaults to no thumbnail and flat, not 360, video.
        this(null, videoUrls, false);
    }

    /**
     * The Brightcove account, policy key, id kind and icons are not kept: VideoPlayerActivity plays
     * the urls of videoUrls and reads no Brightcove catalog.
     */
    public VideoPlayerSource(HashMap<VideoType, String> videoUrls, String accountId, String policyKey,
                             boolean useReferenceId, int playIcon, int pauseIcon) {
        this(videoUrls);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isVideo360() {
        return video360;
    }

    public HashMap<VideoType, String> getVideoUrls() {
        // Returns the stored map itself, so changes made through it change this source.
        return videoUrls;
    }

    protected VideoPlayerSource(Parcel in) {
        thumbnailUrl = in.readString();
        // The flag was written as the text "true" or "false", and Boolean.valueOf turns it back
        // into a boolean.
        video360 = Boolean.valueOf(in.readString());
        // The map comes back from the Bundle as a Serializable, which works because HashMap and
        // enum keys are serializable.
        videoUrls = (HashMap<VideoType, String>) in.readBundle().getSerializable("videoUrls");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(thumbnailUrl);
        dest.writeString(String.valueOf(video360));
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoUrls", videoUrls);
        dest.writeBundle(bundle);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<VideoPlayerSource> CREATOR = new Parcelable.Creator<VideoPlayerSource>() {
        @Override
        public VideoPlayerSource createFromParcel(Parcel in) {
            return new VideoPlayerSource(in);
        }

        @Override
        public VideoPlayerSource[] newArray(int size) {
            return new VideoPlayerSource[size];
        }
    };

}
