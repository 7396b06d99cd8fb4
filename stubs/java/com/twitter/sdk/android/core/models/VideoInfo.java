// Stand-in for Twitter Kit's VideoInfo (com.twitter.sdk.android.core.models): the variant URLs
// TwitterViewHolder reads.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoInfo {

    @SerializedName("variants")
    public List<Variant> variants;

    public static class Variant {

        @SerializedName("url")
        public String url;
    }
}
