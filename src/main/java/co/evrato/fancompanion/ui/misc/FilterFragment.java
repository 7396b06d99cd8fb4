/*
 * Builds a grid of contestant tiles that set a filter tag on the home activity when tapped. It
 * keeps the AppSettings contestants marked show_in_filter and puts a default entry, which has only
 * a label, at the front. The entries are then laid out four to a row in horizontal LinearLayouts.
 * Each tile shows a round image, which falls back to a default icon, and is drawn in black and
 * white when the contestant's state is "out". On tablets, the root view is narrowed to the
 * left-panel width.
 */
package co.evrato.fancompanion.ui.misc;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.mercury.tools.BitmapTools;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.transforms.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_islanders, container, false);
        // On tablets, the root view is fixed to the left-panel width from GlobalHelper and fills
        // the full height.
        if (RMApplication.isTablet) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    GlobalHelper.getTabletLeftPanelWidth(getActivity()), FrameLayout.LayoutParams.MATCH_PARENT
            );
            view.setLayoutParams(lp);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout topLevelContainer = (LinearLayout) view.findViewById(R.id.islanders_container);

        List<AppSettings.Contestant> islanders = new ArrayList<>();
        List<AppSettings.Contestant> contestants = AppSettings.getContestants();
        for (AppSettings.Contestant contestant : contestants) {
            if (contestant.show_in_filter) {
                islanders.add(contestant);
            }
        }

        // The front entry gets only a name from settings, and its tag is whatever a new Contestant
        // holds; tapping it passes that tag to setTag.
        AppSettings.Contestant topIslander = new AppSettings.Contestant();
        topIslander.name = AppSettings.getString("default_contestant_filter_label");
        islanders.add(0, topIslander);

        int numIslanders = islanders.size();
        int numIslandersInRow = 4;
        // Rows are rounded up. Worked example: 8 entries need exactly 2 rows, and 9 entries need 3
        // rows whose last row holds 9 - 2*4 = 1 tile.
        int numRows = (int) Math.ceil(islanders.size() / (float) numIslandersInRow);
        int padding = (int) DeviceTools.dpToPx(9);
        for (int y = 0; y < numRows; y++) {
            LinearLayout.LayoutParams llRowLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
            );
            LinearLayout llRow = new LinearLayout(getContext());
            llRow.setLayoutParams(llRowLp);
            llRow.setOrientation(LinearLayout.HORIZONTAL);
            llRow.setPadding(padding, padding, padding, padding);
            int quantity;
            // A single row takes all entries, which is at most 4. The last of several rows takes
            // whatever is left, and every other row takes a full 4.
            if (numRows == 1)
                quantity = numIslanders;
            else if (y == numRows - 1)
                quantity = numIslanders - (y * numIslandersInRow);
            else
                quantity = numIslandersInRow;
            // Every row always inflates four tiles with equal weight. Tiles past quantity are made
            // INVISIBLE, not GONE, so they still take up their share of the width and the tiles in
            // a short last row line up with the columns above.
            for (int x = 0; x < numIslandersInRow; x++) {
                final LinearLayout island = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_islander, null);
                final AppSettings.Contestant islander;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                if (x >= quantity) {
                    island.setVisibility(View.INVISIBLE);
                } else {
                    // Row-major index. For example, row 1 and column 2 read entry 1*4 + 2 = 6.
                    islander = islanders.get(x + y * numIslandersInRow);
                    ImageView imageView = (ImageView) island.findViewById(R.id.image);
                    TextView name = (TextView) island.findViewById(R.id.name);
                    name.setText(islander.name);

                    // A contestant's own image is loaded as it is, while the default icon URL from
                    // settings goes through fixUrl first.
                    if (!TextUtils.isEmpty(islander.image)) {
                        Picasso.with(getContext()).load(islander.image).transform(new CircleTransform()).into(imageView);
                    } else {
                        Picasso.with(getContext()).load(UrlTools.fixUrl(AppSettings.getString("default_contestant_icon"))).transform(new CircleTransform()).into(imageView);
                    }

                    // Contestants whose state is exactly "out" have their image view passed to
                    // BitmapTools.makeImageBlackWhite.
                    if ("out".equals(islander.state)) {
                        BitmapTools.makeImageBlackWhite(imageView);
                    }

                    island.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Assumes the host activity is a HomeActivity; the tap sets the
                            // contestant's tag there and records a tracking event with the
                            // contestant's name.
                            HomeActivity activity = (HomeActivity) getActivity();
                            activity.setTag(islander.tag);
                            RMApplication.globalTracker.trackEvent(GATracker.Category.FILTER, GATracker.Action.CLICK, islander.name);
                        }
                    });
                }
                llRow.addView(island, lp);
            }
            topLevelContainer.addView(llRow);
        }
    }
}
