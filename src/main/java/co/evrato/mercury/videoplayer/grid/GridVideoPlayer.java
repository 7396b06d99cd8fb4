/*
 * Chooses which grid cell's video should play from what the GridLayoutManager shows, and drives
 * one shared ExoPlayer to match. maybePlayVideo is the entry point: findMostVisibleView scores the
 * visible positions, and a newly chosen cell gets the player moved onto its view and a new media
 * source prepared. If the same cell is chosen again, the player only resumes; if no cell
 * qualifies, the player pauses and the last view's shutter is shown. The fields player, playerView
 * and playingIndex carry this state across calls, and stop releases the player and clears them so
 * the next call starts fresh.
 */
package co.evrato.mercury.videoplayer.grid;

import android.content.Context;
import android.net.Uri;
import androidx.recyclerview.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class GridVideoPlayer {

    private static final String TAG = GridVideoPlayer.class.getSimpleName();

    /**
     * The view the shared player currently renders into; startPlayback passes it to
     * switchTargetView as the view to detach.
     */
    private GridVideoPlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Adapter position of the cell being played, or -1 for none; a new position triggers a fresh
     * prepare, while the same one only resumes.
     */
    private int playingIndex = -1;

    private SimpleExoPlayer createPlayer(Context context) {
        // The player is built once and reused until stop releases it; every later call returns the
        // same instance, so only one video plays at a time.
        if (player == null) {
            // 1. Create a default TrackSelector
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();

            // 2. Create the player
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            player.setPlayWhenReady(true);
        }
        return player;
    }

    private MediaSource buildMediaSource(Context context, String mediaUrl) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, GridVideoPlayer.class.getSimpleName()), bandwidthMeter);

        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        MediaSource mediaSource;
        if (Uri.parse(mediaUrl).getPath().endsWith(".m3u8")) {
            mediaSource = new HlsMediaSource(Uri.parse(mediaUrl), dataSourceFactory, null, null);
        } else {
            mediaSource =
                    new ExtractorMediaSource(Uri.parse(mediaUrl), dataSourceFactory, extractorsFactory, null, null);
        }

        return mediaSource;
    }

    /**
     * switchTargetView must run before toggleMute, because toggleMute sets the volume on the
     * view's own player field, which switchTargetView has just assigned. playerView is updated
     * last so the previous view is the one detached. Playback starts muted, and notify is false so
     * the listener is not told.
     */
    private void startPlayback(Context context, String url, GridVideoPlayerView videoPlayerView) {
        Log.d(TAG, "play url=" + url);
        SimpleExoPlayer newPlayer = createPlayer(context);
        GridVideoPlayerView.switchTargetView(newPlayer, playerView, videoPlayerView);
        videoPlayerView.requestFocus();
        videoPlayerView.toggleMute(true, false);
        newPlayer.prepare(buildMediaSource(context, url));
        playerView = videoPlayerView;
    }

    /**
     * Example: if position 4 is found while 2 is playing, playingIndex becomes 4 and the URL in
     * its tag is played; if 4 is found again, playback resumes. If nothing is found, the player
     * pauses, playingIndex resets to -1 and the old view shows its shutter. playingIndex is set
     * even when the tag is empty, so later calls for that cell only resume.
     */
    public void maybePlayVideo(Context context, GridLayoutManager gridLayoutManager, int[] imageIds) {
        Pair<Integer, GridVideoPlayerView> playerViewPair = findMostVisibleView(gridLayoutManager, imageIds);
        if (playerViewPair.second != null) {
            if (playerViewPair.first != playingIndex) {
                playingIndex = playerViewPair.first;
                // The view's tag holds the video URL; findMostVisibleView only returns views whose
                // tag is non-null.
                String url = (String) playerViewPair.second.getTag();

                if (!TextUtils.isEmpty(url)) {
                    startPlayback(context, url, playerViewPair.second);
                }
            } else {
                resume();
            }
        } else {
            pause();
            playingIndex = -1;
            if (playerView != null) {
                // Showing the shutter also makes the view report onVideoStop to its listener.
                playerView.changeShutterVisibility(true);
            }
        }
    }

    /**
     * Current position of the shared player in milliseconds.
     */
    public long getPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Only clears playWhenReady, so the prepared media and position are kept for resume; does
     * nothing before a player exists.
     */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void stop() {
        pause();
        playingIndex = -1;
        if (playerView != null) {
            playerView.changeShutterVisibility(true);
        }
        // The released player leaves its view, so the next video builds a new player and
        // attaches it.
        if (player != null) {
            player.stop();
            // Detaching before release lets the view remove its listeners and report the stop
            // while the player can still give its duration and position.
            GridVideoPlayerView.switchTargetView(player, playerView, null);
            player.release();
            player = null;
            playerView = null;
        }
    }

    /**
     * Only the first and last visible positions are measured; every position between them counts
     * as 100%. Among positions above 15%, the comparison is strict, so the earliest one with the
     * highest percent wins. Example: top 40%, middle 100%, bottom 90% picks the middle position.
     * Within one item, only the first id in imageIds with a visible, tagged view is kept. Returns
     * (-1, null) when nothing qualifies.
     */
    private Pair<Integer, GridVideoPlayerView> findMostVisibleView(GridLayoutManager gridLayoutManager, int[] imageIds) {
        int topPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int bottomPosition = gridLayoutManager.findLastVisibleItemPosition();
        int mostVisibleItemPosition = -1;
        // considering the minimum area of thumbnail to be included to be 15%
        float maxVisibleArea = 0f;
        GridVideoPlayerView mostVisibleView = null;

        // Both calls return -1 when the layout has no visible items, and the scan is then skipped.
        if (topPosition >= 0 && bottomPosition >= 0) {
            // Find the view with largest visible area
            for (int position = topPosition; position <= bottomPosition; position++) {
                boolean isEdgeItem = position == topPosition || position == bottomPosition;
                float visiblePercent = visibilityPercent(isEdgeItem, gridLayoutManager.findViewByPosition(position));
                // check how much percent of this view is visible on screen as compared to previous item.

                if (visiblePercent > 15f) {
                    for (int resId : imageIds) {
                        GridVideoPlayerView videoPlayerView = (GridVideoPlayerView) gridLayoutManager.findViewByPosition(position).findViewById(resId);

                        if (videoPlayerView != null && videoPlayerView.getVisibility() == View.VISIBLE &&
                                videoPlayerView.getTag() != null && visiblePercent > maxVisibleArea) {
                            mostVisibleView = videoPlayerView;
                            maxVisibleArea = visiblePercent;
                            mostVisibleItemPosition = position;
                        }
                    }
                }
            }
        }

        return new Pair<>(mostVisibleItemPosition, mostVisibleView);
    }

    private float visibilityPercent(boolean isEdgeItem, View view) {
        // Uses the part of the view inside its parent, so a view at y = -60 with height 200 reads
        // 70%; a bottom item clipped only at its lower edge is measured against the parent height.
        if (!isEdgeItem) {
            return 100;
        }
        float top = Math.max(view.getY(), 0);
        float bottom = Math.min(view.getY() + view.getHeight(), ((View) view.getParent()).getHeight());
        // For a view lying wholly inside its parent, top and bottom are its own edges and the
        // result is 100.
        return 100 * (bottom - top) / view.getHeight();
    }

}
