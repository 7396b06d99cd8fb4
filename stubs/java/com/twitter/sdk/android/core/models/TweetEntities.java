// Stand-in for Twitter Kit's TweetEntities (com.twitter.sdk.android.core.models): the media list
// TwitterViewHolder reads.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TweetEntities {

    @SerializedName("media")
    public List<MediaEntity> media;
}
