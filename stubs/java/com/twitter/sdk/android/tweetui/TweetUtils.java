// Stand-in for Twitter Kit's TweetUtils (com.twitter.sdk.android:tweet-ui), which no registry
// serves: loadTweet reads the tweet's JSON from the live-voting server (stubs/lvis,
// GET /tweets/<id>.json on BuildConfig.LVIS_HOST) instead of the Twitter API, off the main
// thread, and answers on the main thread as Twitter Kit does.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import co.evrato.fancompanion.BuildConfig;

import com.google.gson.Gson;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class TweetUtils {

    public static void loadTweet(final long tweetId, final Callback<Tweet> cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Reader reader = new InputStreamReader(new URL("https://" + BuildConfig.LVIS_HOST
                        + "/tweets/" + tweetId + ".json").openStream(), StandardCharsets.UTF_8)) {
                    final Tweet tweet = new Gson().fromJson(reader, Tweet.class);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.success(new Result<>(tweet));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.failure(new TwitterException("Failed to load tweet " + tweetId, e));
                        }
                    });
                }
            }
        }).start();
    }
}
