/*
 * Binds a tweet grid cell. It first resets the listeners and the reaction row, then loads the
 * tweet by id through Twitter Kit's TweetUtils from a new thread. The tweet id is stored as the
 * item view's tag, and both callbacks check it so that a result for a tweet this holder no longer
 * shows is dropped. On success the callback wires the reply, retweet, like and open actions and
 * fills the author and text. For Hero cells it also schedules the first media item's image or
 * video 220 ms later on a shared handler, after cancelling this holder's earlier pending load.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.ContentTracker;
import co.evrato.fancompanion.lvis.LViSBridge.Parser;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.util.ReactionsHelper;
import co.evrato.mercury.tools.DigitTools;
import co.evrato.mercury.tools.HtmlTools;
import co.evrato.mercury.tools.TweetTools;
import co.evrato.mercury.transforms.RoundedSquareTransform;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView;
import co.evrato.mercury.views.LinkedTextView;

import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetUtils;

import org.json.JSONObject;

public class TwitterViewHolder extends GridViewHolder {

    private static final String logTag = InstagramViewHolder.class.getSimpleName();
    /**
     * Shared by all Twitter holders; each holder cancels only its own pending media post.
     */
    private static Handler videoHandler = new Handler();
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that initialises
     * this class. Image-only loads go here and video loads go to videoHandler.
     */
    private static Handler imageHandler = new Handler();

    /**
     * Holds the runnable this holder posted most recently, or null after a cancel. Running it does
     * not reset the field.
     */
    private Runnable pendingMediaLoad;

    private Activity activity;

    /**
     * Wraps the tweet image and the player. It is hidden when the tweet has no usable media and
     * gets bottom padding when the reaction row is hidden.
     */
    private View mediaContainer;

    private ImageView avatar;
    private TextView authorFullName;
    private TextView authorScreenName;
    private LinkedTextView tweetText;
    private ImageView replyButton, retweetButton, likeButton;
    private ImageView tweetImage;

    private GridVideoPlayerView playerView;

    private View emojisView;
    private LinearLayout emojisLayout;
    private View dividerLine;

    TwitterViewHolder(View itemView, final Activity activity) {
        super(itemView);
        this.activity = activity;

        mediaContainer = itemView.findViewById(R.id.tweet_media);

        avatar = (ImageView) itemView.findViewById(R.id.tweet_author_avatar);
        authorFullName = (TextView) itemView.findViewById(R.id.tweet_author_full_name);
        authorScreenName = (TextView) itemView.findViewById(R.id.tweet_author_screen_name);
        tweetText = (LinkedTextView) itemView.findViewById(R.id.tweet_text);
        replyButton = (ImageView) itemView.findViewById(R.id.tweet_reply);
        retweetButton = (ImageView) itemView.findViewById(R.id.tweet_retweet);
        likeButton = (ImageView) itemView.findViewById(R.id.tweet_like);
        tweetImage = (ImageView) itemView.findViewById(R.id.tweet_image);
        playerView = (GridVideoPlayerView) itemView.findViewById(R.id.tweet_player_view);

        emojisView = itemView.findViewById(R.id.view_emojis);
        emojisLayout = (LinearLayout) itemView.findViewById(R.id.emojies_inner_layout);
        dividerLine = itemView.findViewById(R.id.divider_line);
    }

    @Override
    public void bind(final GridCell cell, final int position) {
        // The first row has no divider above it. Visibility is set both ways because holders are
        // recycled.
        dividerLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // Until the new tweet loads, taps and the three action buttons do nothing, instead of
        // acting on the tweet this recycled holder showed before.
        itemView.setOnClickListener(null);
        replyButton.setOnClickListener(null);
        retweetButton.setOnClickListener(null);
        likeButton.setOnClickListener(null);

        final long twitterId = Parser.getTwitterId(cell.getElement());

        // The tag is stored as a boxed Long. Both callbacks read it back as text to spot a stale
        // result.
        itemView.setTag(twitterId);

        boolean dataAdvertorial = Parser.getDataAdvertorial(cell.getElement());
        int reactionsSet = Parser.getReactionsSet(cell.getElement());

        // Reactions show only for elements that are not advertorials and have a reactions set. A
        // set value of -1 hides them.
        boolean showReactions = !dataAdvertorial && reactionsSet != -1;
        emojisView.setVisibility(showReactions ? View.VISIBLE : View.GONE);
        if (emojisView.getVisibility() == View.VISIBLE) {
            JSONObject reactions = ContentTracker.getReactionsResults(cell.getEvent(), cell.getElement());

            ReactionsHelper.renderReactions(activity, emojisLayout, reactions, cell, false);
        }

        // The load is started from a new thread. Each result is applied only after the tag check
        // inside the callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TweetUtils.loadTweet(twitterId, new Callback<Tweet>() {

                    @Override
                    public void success(Result<Tweet> result) {
                        final Tweet data = result.data;

                        // The result is skipped unless the tag's text passes DigitTools.isLong and
                        // its Long value equals the tweet's id. For example, if the holder was
                        // rebound from tweet 100 to 200, a late result for 100 sees the tag 200
                        // and returns.
                        String elementId = String.valueOf(itemView.getTag());
                        if (!DigitTools.isLong(elementId) || Long.valueOf(elementId) != data.id) {
                            return;
                        }

                        // Each action captures this tweet's data, so it acts on the tweet that was
                        // loaded, not on whatever the holder shows later.
                        replyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TweetTools.replyTweet(activity, data);
                            }
                        });

                        retweetButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TweetTools.retweetTweet(activity, data);
                            }
                        });

                        likeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TweetTools.likeTweet(activity, data);
                            }
                        });

                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TweetTools.openTweet(activity, data);
                            }
                        });
                        //change text
                        if (!tweetText.getText().toString().equals(data.text)) {

                            // The avatar, names and text refresh only when the shown text differs
                            // from the tweet's, so rebinding the same tweet skips reloading them.
                            // Removing "_normal" from the profile image URL requests the full-size
                            // avatar instead of the small variant.
                            String imageUrl = data.user.profileImageUrl.replace("_normal", "");

                            Picasso.with(activity).load(imageUrl).transform(new RoundedSquareTransform()).into(avatar);

                            authorFullName.setText(data.user.name);
                            authorScreenName.setText("@" + data.user.screenName);
                            tweetText.setText(HtmlTools.decodeUrl(data.text));

                            // Clears the movement method, so the text view does not handle link
                            // navigation or scrolling itself.
                            tweetText.setMovementMethod(null);
                        }

                        final String videoUrl;
                        final String imageUrl;

                        // Only Hero cells show media. Other cells get null for both URLs, which
                        // hides the media container.
                        if (cell.getType() == GridCell.Type.Hero) {
                            // Uses the mediaUrl of the first extended media entry, or null when
                            // the tweet has no extended entities or the list is empty.
                            imageUrl = data.extendedEntities != null && data.extendedEntities.media.size() > 0 ? data.extendedEntities.media.get(0).mediaUrl : null;
                            // The video URL is the first variant of the first media entry's
                            // videoInfo. A photo-only tweet has no videoInfo, so it yields an
                            // image URL and a null video URL.
                            videoUrl = data.extendedEntities != null && data.extendedEntities.media.size() > 0 && data.extendedEntities.media.get(0).videoInfo != null ? data.extendedEntities.media.get(0).videoInfo.variants.get(0).url : null;
                        } else {
                            imageUrl = null;
                            videoUrl = null;
                        }

                        // The container hides only when both URLs are empty. An image URL alone or
                        // a video URL alone keeps it visible.
                        mediaContainer.setVisibility(TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(imageUrl) ? View.GONE : View.VISIBLE);
                        // With reactions visible, the reaction row follows the media and needs no
                        // bottom padding. Otherwise the twitter_padding dimension is applied.
                        mediaContainer.setPadding(0, 0, 0, emojisView.getVisibility() == View.VISIBLE ? 0 : activity.getResources().getDimensionPixelSize(R.dimen.twitter_padding));

                        // Tweet video uses a 0.5625 (9/16) ratio, unlike the square Instagram
                        // player.
                        playerView.getVideoSurfaceView().setAspectRatio((float) 0.5625);

                        if (!TextUtils.isEmpty(videoUrl)) {
                            // A video is scheduled only when an image URL exists, because that
                            // image becomes the player's shutter view.
                            if (imageUrl != null) {
                                // Cancels this holder's earlier pending load so only its latest
                                // bind within 220 ms applies media.
                                cancelPendingMediaLoad();
                                videoHandler.postDelayed(pendingMediaLoad = new Runnable() {

                                    @Override
                                    public void run() {
                                        Picasso.with(activity).load(imageUrl).into(tweetImage);
                                        playerView.setTag(videoUrl);
                                        playerView.setShutterView(tweetImage);
                                        playerView.setVisibility(View.VISIBLE);
                                        Log.e(logTag, "Twitter video loaded: " + videoUrl);
                                    }
                                }, 220);
                            }
                        } else {
                            // Image-only tweets show the image view and hide the player, since a
                            // recycled holder may have shown a video before.
                            if (imageUrl != null) {
                                cancelPendingMediaLoad();
                                imageHandler.postDelayed(pendingMediaLoad = new Runnable() {

                                    @Override
                                    public void run() {
                                        tweetImage.setVisibility(View.VISIBLE);
                                        playerView.setVisibility(View.GONE);
                                        Picasso.with(activity).load(imageUrl).into(tweetImage);
                                        Log.e(logTag, "Twitter image loaded: " + imageUrl);
                                    }
                                }, 220);
                            }
                        }
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        Log.d("TwitterKit", "Load Tweet failure", exception);
                        // The tag check here compares the tweet id and the tag as strings, so a
                        // failure for a tweet the holder has moved past leaves the new content
                        // alone.
                        if (!String.valueOf(twitterId).equals(String.valueOf(itemView.getTag()))) {
                            return;
                        }
                        // Clears the author, text and media so the cell doesn't keep content from
                        // an earlier bind.
                        avatar.setImageDrawable(null);
                        authorFullName.setText(null);
                        authorScreenName.setText(null);
                        tweetText.setText(null);
                        mediaContainer.setVisibility(View.GONE);
                    }
                });
            }
        }).start();

    }

    /**
     * Removes the pending runnable from both shared handlers, because the field does not record
     * which one took it. Other holders' posts stay queued, and the call does nothing when the
     * field is null.
     */
    private void cancelPendingMediaLoad() {
        if (pendingMediaLoad != null) {
            videoHandler.removeCallbacks(pendingMediaLoad);
            imageHandler.removeCallbacks(pendingMediaLoad);
            pendingMediaLoad = null;
        }
    }
}
