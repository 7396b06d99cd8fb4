// Stand-in for Twitter Kit's Callback (com.twitter.sdk.android:twitter-core), which no registry
// serves: the two answers of an asynchronous call, as TwitterViewHolder implements them.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
