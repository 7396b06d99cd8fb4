/*
 * Draws a cell's reaction buttons, handles taps on them and fills in their counts. renderReactions
 * walks the container's LinearLayout children in order and pairs each one with the reaction at the
 * same index in the cell's reaction set. Each child's first view is the icon and its second the
 * count text, which is tagged with the reaction name. A tap updates the shown counts and highlight
 * locally before recording the change on the cell. Counts come from prefetched JSON or, in the
 * grid when none is given, from a fetch whose reply is posted to the UI thread.
 */
package co.evrato.fancompanion.util;

import android.app.Activity;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.lvis.ContentTracker;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.StringTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.evrato.enmasse.util.Misc;

public class ReactionsHelper {

    public static void renderReactions(final Activity activity, final LinearLayout reactionsContainer, JSONObject preFetchedReactions,
                                       final GridCell cell, final boolean inGrid) {
        try {
            // The element's reactions set is 1-based while the settings list is 0-based, so set 2
            // reads index 1.
            final int set = LViSBridge.Parser.getReactionsSet(cell.getElement()) - 1;
            final List<AppSettings.Reaction> reactions = AppSettings.getReactionSets().get(set);
            final List<TextView> reactionCountTvs = new ArrayList<>();
            // i counts only LinearLayout children, so other views in the container do not shift
            // the reaction index.
            int i = 0;

            for (int x = 0; x < reactionsContainer.getChildCount(); x++) {
                View v = reactionsContainer.getChildAt(x);
                if (v instanceof LinearLayout) {
                    final int finalI = i;
                    final AppSettings.Reaction r = reactions.get(i);
                    final ImageView icon = (ImageView) ((LinearLayout) v).getChildAt(0);
                    TextView reactionCountTv = (TextView) ((LinearLayout) v).getChildAt(1);
                    reactionCountTv.setTag(r.name);
                    reactionCountTvs.add(reactionCountTv);

                    Picasso.with(activity)
                            .load(UrlTools.fixUrl(r.image))
                            .into(icon);

                    // A reaction of -1 means nothing is selected, so every icon is fully opaque.
                    // Otherwise only the selected icon stays opaque and the rest are dimmed to
                    // half.
                    icon.setAlpha(cell.getReaction() == -1 || cell.getReaction() == finalI ? 1f : 0.5f);
                    reactionCountTv.setTextColor(ContextCompat.getColor(activity, cell.getReaction() != -1 && cell.getReaction() == finalI ?
                            R.color.emojies_selected_text_color : R.color.emojies_unselected_text_color));

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the reaction that is already selected clears it: with
                            // reaction 2 selected, tapping index 2 gives -1. Tapping any other
                            // index selects that index.
                            final int reaction = finalI == cell.getReaction() ? -1 : finalI;
                            // Both calls read the previous selection from the cell before
                            // cell.reaction records the new one.
                            updateReactionSelection(activity, reactionsContainer, reactions, cell.getReaction(), reaction);
                            cell.reaction(set, reaction, cell.getReaction());
                            AnimationTools.scaleOvershoot(icon);

                            // Grid cells refresh through the latest tab. Outside the grid, only
                            // tablets refresh the detail fragment.
                            if (inGrid)
                                ((HomeActivity) activity).getLatestFragment().update(cell);
                            else if (RMApplication.isTablet)
                                ((HomeActivity) activity).getLatestFragment().updateDetailFragment(cell);
                        }
                    });

                    i++;
                }
            }

            // Counts load after the loop, because setReactionCounts matches values by the tags set
            // above.
            loadReactionCounts(activity, reactionCountTvs, preFetchedReactions, cell, inGrid);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the given counts at once, with null giving "0" everywhere. Only grid cells with no
     * prefetched data then fetch counts, reading the "reactions" object of the reply.
     */
    private static void loadReactionCounts(final Activity activity, final List<TextView> reactionCountTvs, final JSONObject jsonObject, final GridCell cell, final boolean inGrid) throws JSONException {
        setReactionCounts(activity, reactionCountTvs, jsonObject);

        if (inGrid && jsonObject == null)
            ContentTracker.fetchReactions(cell.getEvent().getId(), cell.getElement().getId(), new Observer() {
                @Override
                public void update(final Observable observable, final Object data) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject reactionCounts = new JSONObject(String.valueOf(data))
                                        .getJSONObject("reactions");
                                setReactionCounts(activity, reactionCountTvs, reactionCounts);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
    }

    /**
     * Each reaction name stored in a tag is looked up as a key. A found value is parsed as a long
     * and formatted, with any dot changed to a comma. A missing key or null JSON shows "0".
     */
    private static void setReactionCounts(Activity activity, List<TextView> reactionCountTvs, JSONObject reactionCounts) throws JSONException {
        for (TextView reactionCountTv : reactionCountTvs) {
            if (reactionCountTv.getTag() != null && reactionCounts != null && reactionCounts.has(String.valueOf(reactionCountTv.getTag())))
                reactionCountTv.setText(StringTools.format(Long.valueOf(reactionCounts.getString(String.valueOf(reactionCountTv.getTag())))).replace(".", ","));
            else
                reactionCountTv.setText("0");
        }
    }

    /**
     * Redraws the highlight the same way renderReactions does and adjusts counts locally. Counts
     * change only where the text is a plain integer, so formatted values are left alone.
     */
    private static void updateReactionSelection(Activity activity, LinearLayout reactionsContainer, List<AppSettings.Reaction> reactions, int selectedReaction, int newReaction) {
        int i = 0;
        for (int x = 0; x < reactionsContainer.getChildCount(); x++) {
            View v = reactionsContainer.getChildAt(x);
            if (v instanceof LinearLayout) {

                final View icon = ((LinearLayout) v).getChildAt(0);
                TextView reactionCountTv = (TextView) ((LinearLayout) v).getChildAt(1);

                icon.setAlpha(newReaction == -1 || newReaction == i ? 1f : 0.5f);
                reactionCountTv.setTextColor(ContextCompat.getColor(activity, newReaction != -1 && newReaction == i ?
                        R.color.emojies_selected_text_color : R.color.emojies_unselected_text_color));

                if (Misc.isInteger(reactionCountTv.getText().toString())) {
                    int value = Integer.valueOf(reactionCountTv.getText().toString());

                    // The old choice loses one, never below 0, and the new one gains one. For
                    // example, counts 3 and 5 with the choice moving from 0 to 1 become 2 and 6.
                    if (i == selectedReaction) {
                        if (value > 0)
                            value--;
                        else
                            value = 0;

                    } else if (i == newReaction) {
                        value++;
                    }

                    reactionCountTv.setText(String.valueOf(value));
                }

                i++;
            }
        }
    }
}
