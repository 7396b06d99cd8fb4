/*
 * Binds an Instagram grid cell. It shows or hides the divider and the reaction row, places the
 * tagline, and makes a tap open the post. It then asks InstagramTools to resolve the post's
 * author, picture and video URLs asynchronously. The status URL is stored as the item view's tag,
 * so the observer can drop a result that arrives after the holder has been rebound to another
 * post. An accepted result moves to the UI thread, fills the author fields at once, and schedules
 * the media load 220 ms later on a shared handler, first cancelling this holder's previous pending
 * load.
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
import co.evrato.mercury.tools.InstagramTools;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView;

import com.squareup.picasso.Picasso;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class InstagramViewHolder extends GridViewHolder {

    private static final String logTag = InstagramViewHolder.class.getSimpleName();

    /**
     * Static, so every Instagram holder shares one queue; each holder cancels only its own pending
     * media post.
     */
    private static Handler videoHandler = new Handler();
    /**
     * Both handlers are built with no Looper argument, so they post to the looper of the thread
     * that initialises this class. Image-only loads go here and video loads go to videoHandler.
     */
    private static Handler imageHandler = new Handler();

    /**
     * Holds the runnable this holder posted most recently, or null once it has been cancelled. It
     * is not cleared after it runs, so a later cancel only removes a callback that is no longer
     * queued.
     */
    private Runnable pendingMediaLoad;

    private Activity activity;

    private TextView authorName;
    private TextView authorFullName;
    private GridVideoPlayerView playerView;
    private ImageView image;
    private TextView taglineView;

    private View emojisView;
    private LinearLayout emojisLayout;
    private View dividerLine;

    InstagramViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;

        authorName = (TextView) itemView.findViewById(R.id.instagram_author_name);
        authorFullName = (TextView) itemView.findViewById(R.id.inst_author_full_name);
        playerView = (GridVideoPlayerView) itemView.findViewById(R.id.instagram_player_view);
        image = (ImageView) itemView.findViewById(R.id.instagram_image);
        taglineView = (TextView) itemView.findViewById(R.id.instagram_message);
        emojisView = itemView.findViewById(R.id.view_emojis);
        emojisLayout = (LinearLayout) itemView.findViewById(R.id.emojies_inner_layout);
        dividerLine = itemView.findViewById(R.id.divider_line);
    }

    @Override
    public void bind(final GridCell cell, final int position) {
        // The first row has no divider above it. Because holders are recycled, visibility is set
        // both ways on every bind.
        dividerLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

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

        final String statusUrl = Parser.getInstagramStatusUrl(cell.getElement());
        String instagramTagline = Parser.getInstagramTagline(cell.getElement());

        // The tagline is detached and re-added to move it within its LinearLayout. With siblings A
        // and B left after removal, on-top gives [tagline, A, B] and otherwise index 1 gives [A,
        // tagline, B].
        if (!TextUtils.isEmpty(instagramTagline)) {
            LinearLayout parent  = (LinearLayout) taglineView.getParent();
            parent.removeView(taglineView);

            if (Parser.isInstagramContentTextOnTop(cell.getElement())) {
                parent.addView(taglineView, 0);
            } else {
                parent.addView(taglineView, 1);
            }

            taglineView.setText(instagramTagline);
        } else {
            // An empty tagline clears the text so a recycled holder doesn't show the previous
            // post's caption. The view stays wherever the last placement put it.
            taglineView.setText("");
        }

        // Records the view on the cell, then opens the post. statusUrl is final, so this listener
        // keeps the URL of this bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cell.view();
                InstagramTools.openInstagramPost(activity, statusUrl);
            }
        });

        // This tag is the staleness key that the extraction observer checks below.
        itemView.setTag(statusUrl);
        // Instagram media is shown square, so the ratio is 1.
        playerView.getVideoSurfaceView().setAspectRatio(1f);

        InstagramTools.extractPictureAndVideoUrls(statusUrl, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // The observer receives a positional array: post URL, screen name, full name,
                // picture URL and video URL, at indices 0 to 4.
                String[] instagramData = (String[]) data;

                final String url = instagramData[0];
                final String authorScreen = instagramData[1];
                final String authorFull = instagramData[2];
                final String imageUrl = instagramData[3];
                final String videoUrl = instagramData[4];

                // Applies the result only if the holder still shows this post. For example, if it
                // was rebound from post A to post B before A resolved, the tag is B and A's result
                // is ignored.
                if (String.valueOf(itemView.getTag()).equals(url)) {
                    // Without an activity there is no UI thread to post to, so the result is
                    // dropped.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    if (!TextUtils.isEmpty(videoUrl)) {
                                        // Cancels any earlier pending media load of this holder
                                        // before scheduling this one, so only its most recent
                                        // request within the 220 ms window is applied.
                                        cancelPendingMediaLoad();
                                        videoHandler.postDelayed(pendingMediaLoad = new Runnable() {

                                            @Override
                                            public void run() {
                                                Picasso.with(activity).load(imageUrl).into(image);
                                                playerView.setTag(videoUrl);
                                                playerView.setShutterView(image);
                                                playerView.setVisibility(View.VISIBLE);
                                                Log.e(logTag, "Instagram video loaded: " + videoUrl);
                                            }
                                        }, 220);
                                    } else {
                                        // Image-only posts show the image view and hide the
                                        // player, since a recycled holder may have shown a video
                                        // before.
                                        cancelPendingMediaLoad();
                                        imageHandler.postDelayed(pendingMediaLoad = new Runnable() {

                                            @Override
                                            public void run() {
                                                image.setVisibility(View.VISIBLE);
                                                playerView.setVisibility(View.GONE);
                                                Picasso.with(activity).load(imageUrl).into(image);
                                                Log.e(logTag, "Instagram image loaded: " + imageUrl);
                                            }
                                        }, 220);

                                    }
                                } else {
                                    // With no picture the placeholder is set immediately. Any
                                    // delayed load still pending for this holder is cancelled
                                    // first, so it cannot overwrite the placeholder.
                                    cancelPendingMediaLoad();
                                    playerView.setVisibility(View.GONE);
                                    image.setVisibility(View.VISIBLE);
                                    image.setImageResource(R.drawable.cell_no_image);
                                }

                                // The author fields are filled right away in all three cases, not
                                // after the 220 ms delay.
                                authorFullName.setText(authorFull);
                                authorName.setText("@" + authorScreen);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Removes the pending runnable from both shared handlers, because the field does not record
     * which one took it. Other holders' posts stay queued, and the call does nothing when nothing
     * is pending.
     */
    private void cancelPendingMediaLoad() {
        if (pendingMediaLoad != null) {
            videoHandler.removeCallbacks(pendingMediaLoad);
            imageHandler.removeCallbacks(pendingMediaLoad);
            pendingMediaLoad = null;
        }
    }
}
