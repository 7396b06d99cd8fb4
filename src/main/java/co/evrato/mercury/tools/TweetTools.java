/*
 * Turns tweet text into clickable links and opens tweet pages, or the reply, retweet and like
 * intent pages, through ACTION_VIEW intents. Each open method shows a short toast when the Twitter
 * kit's safeStartActivity reports that the intent was not started. All of them except openTweet
 * then apply the slide transition.
 */
package co.evrato.mercury.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import co.evrato.mercury.R;

import com.twitter.sdk.android.core.IntentUtils;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TweetTools {

    /**
     * Linkifies twitter tags (@), hashtags (#) and URIs
     *
     * @param plainTextView text view to linkify
     */
    public static void linkifyTweetText(TextView plainTextView) {
        // Each pattern captures the name without its @ or # sign.
        Pattern twitterText = Pattern.compile("@([A-Za-z0-9_]+)");
        Pattern twitterHashTag = Pattern.compile("#([A-Za-z0-9_]+)");
        final Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String url) {
                return match.group(1);
            }
        };

        // linkify URLs, e-mail addresses, phone numbers and map addresses
        Linkify.addLinks(plainTextView, Linkify.ALL);

        // linkify twitter tags
        Linkify.addLinks(plainTextView, twitterText, "http://twitter.com/", null, transformFilter);
        // linkify hashtags
        Linkify.addLinks(plainTextView, twitterHashTag, "http://twitter.com/", null, transformFilter);
    }

    private static Uri buildStatusUri(String screenName, long tweetId) {
        if (tweetId <= 0) {
            return null;
        }
        return Uri.parse(TextUtils.isEmpty(screenName)
                ? String.format(Locale.US, "https://twitter.com/%s/status/%d", "twitter_unknown", tweetId)
                : String.format(Locale.US, "https://twitter.com/%s/status/%d", screenName, tweetId));
    }

    public static void openTweet(Activity activity, Tweet tweet) {
        // tweet and tweet.user must be non-null, because the screen name and id are read directly.
        Uri twitterUri = buildStatusUri(tweet.user.screenName, tweet.id);
        Intent intent = new Intent(Intent.ACTION_VIEW, twitterUri);

        if (!IntentUtils.safeStartActivity(activity, intent)) {
            Toast.makeText(activity, activity.getString(R.string.can_not_open_twitter_uri), Toast.LENGTH_SHORT).show();
        }
    }

    public static void replyTweet(Activity activity, Tweet tweet) {
        // The reply, retweet and like methods differ only in the intent path; each passes the
        // tweet id as the tweet_id query parameter.
        Uri twitterUri = Uri.parse("https://twitter.com/intent/tweet?tweet_id=" + tweet.id);
        Intent intent = new Intent(Intent.ACTION_VIEW, twitterUri);

        if (!IntentUtils.safeStartActivity(activity, intent)) {
            Toast.makeText(activity, activity.getString(R.string.can_not_open_twitter_uri), Toast.LENGTH_SHORT).show();
        }
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void retweetTweet(Activity activity, Tweet tweet) {
        Uri twitterUri = Uri.parse("https://twitter.com/intent/retweet?tweet_id=" + tweet.id);
        Intent intent = new Intent(Intent.ACTION_VIEW, twitterUri);

        if (!IntentUtils.safeStartActivity(activity, intent)) {
            Toast.makeText(activity, activity.getString(R.string.can_not_open_twitter_uri), Toast.LENGTH_SHORT).show();
        }
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void likeTweet(Activity activity, Tweet tweet) {
        Uri twitterUri = Uri.parse("https://twitter.com/intent/like?tweet_id=" + tweet.id);
        Intent intent = new Intent(Intent.ACTION_VIEW, twitterUri);

        if (!IntentUtils.safeStartActivity(activity, intent)) {
            Toast.makeText(activity, activity.getString(R.string.can_not_open_twitter_uri), Toast.LENGTH_SHORT).show();
        }
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
