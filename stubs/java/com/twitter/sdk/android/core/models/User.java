// Stand-in for Twitter Kit's User model (com.twitter.sdk.android.core.models.User): the field
// TweetTools reads.
package com.twitter.sdk.android.core.models;

public class User {

    public final String screenName;

    public User(String screenName) {
        this.screenName = screenName;
    }
}
