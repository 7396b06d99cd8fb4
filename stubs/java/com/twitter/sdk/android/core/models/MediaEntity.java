// Stand-in for Twitter Kit's MediaEntity (com.twitter.sdk.android.core.models): the image URL and
// video info TwitterViewHolder reads.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class MediaEntity {

    @SerializedName("media_url")
    public String mediaUrl;

    @SerializedName("video_info")
    public VideoInfo videoInfo;
}
