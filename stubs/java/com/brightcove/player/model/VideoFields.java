/*
 * Stand-in for the Brightcove player SDK's VideoFields (not served): the default fields asked of
 * the catalog.
 */
package com.brightcove.player.model;

public final class VideoFields {

    public static final String[] DEFAULT_FIELDS = {"id", "referenceId", "name", "shortDescription", "duration",
            "economics", "thumbnailURL", "videoStillURL", "customFields", "cuePoints", "HLSURL"};
}
