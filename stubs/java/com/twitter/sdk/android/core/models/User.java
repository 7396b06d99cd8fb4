// Stand-in for Twitter Kit's User model (com.twitter.sdk.android.core.models.User): the fields
// TweetTools and TwitterViewHolder read, under the names of the Twitter API's JSON.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("name")
    public String name;

    @SerializedName("screen_name")
    public String screenName;

    @SerializedName("profile_image_url")
    public String profileImageUrl;
}
