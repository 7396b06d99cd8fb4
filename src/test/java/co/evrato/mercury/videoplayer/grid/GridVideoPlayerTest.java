package co.evrato.mercury.videoplayer.grid;

import static co.evrato.fancompanion.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.evrato.fancompanion.util.VideoHelper;
import co.evrato.itv.videoplayer.R;

/** The grid's shared muted player, on media of the ad server replacement (stubs/ads). */
@RunWith(RobolectricTestRunner.class)
public class GridVideoPlayerTest {

    private static final int PLAYER_ID = 0x7f7f0001;

    @Test
    public void startsMutedOnTheMostVisibleCell() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RelativeLayout cell = new RelativeLayout(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
                GridVideoPlayerView player = new GridVideoPlayerView(parent.getContext());
                player.setId(PLAYER_ID);
                cell.addView(player);
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.itemView.findViewById(PLAYER_ID).setTag("https://localhost:8447/media/cell" + position + ".mp4?ms=5000");
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        activity.setContentView(grid);
        waitUntil("the grid", 5000, () -> grid.getChildCount() > 2);
        grid.scrollBy(0, 150);

        VideoHelper.getGridVideoPlayer().maybePlayVideo(activity, layoutManager, new int[]{PLAYER_ID});

        // the first cell shows a quarter, the second is whole: the second plays, muted
        ImageView mute = layoutManager.findViewByPosition(1).findViewById(R.id.mute_view);
        waitUntil("the first frame", 5000, () -> mute.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_volume_off, shadowOf(mute.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, layoutManager.findViewByPosition(0).findViewById(R.id.mute_view).getVisibility());
    }
}
