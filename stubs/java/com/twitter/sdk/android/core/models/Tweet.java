// Stand-in for Twitter Kit's Tweet model (com.twitter.sdk.android.core.models.Tweet): the fields
// TweetTools and TwitterViewHolder read, under the names of the Twitter API's JSON.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class Tweet {

    @SerializedName("id")
    public long id;

    @SerializedName("text")
    public String text;

    @SerializedName("user")
    public User user;

    @SerializedName("extended_entities")
    public TweetEntities extendedEntities;
}
