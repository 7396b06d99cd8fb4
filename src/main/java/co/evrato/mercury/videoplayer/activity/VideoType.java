/*
 * Playback slots in play order; next() steps to the following slot and hasNext() becomes false at
 * PostRollAd.
 */
package co.evrato.mercury.videoplayer.activity;

import java.io.Serializable;

/**
 * Possible types of video
 */
public enum VideoType implements Serializable {

    PreRollAd,
    PreSponsorAd,
    Content,
    PostSponsorAd,
    PostRollAd;

    public boolean hasNext() {
        return ordinal() < values().length - 1;
    }

    public VideoType next() {
        return values()[ordinal() + 1];
    }
}
