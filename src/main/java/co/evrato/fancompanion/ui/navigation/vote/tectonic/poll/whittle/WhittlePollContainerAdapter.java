/*
 * A RecyclerView adapter that shows a fixed number of numbered slots and fills them in order as
 * contestant pairs are added. addPair appends a pair and tells the ContainersListener once the
 * pair count reaches the slot count. undoLastPair and clearPairs remove pairs and report each
 * removed pair through the UndoActionDeliverListener. Each slot shows its 1-based number while
 * empty and both contestants' images once a pair occupies it. The pairs can be read back as an ID
 * map, or as a left-team to right-team name map resolved through the PollsParser singleton.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollModel;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollObject;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.PollsParser;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WhittlePollContainerAdapter
        extends RecyclerView.Adapter<WhittlePollContainerAdapter.PairViewHolder> {

    public interface ContainersListener {
        void allContainersIsFull();
    }

    public interface UndoActionDeliverListener {
        void undoSelected(PollModel firstModel, PollModel secondModel);
    }

    public ContainersListener containersListener;
    public UndoActionDeliverListener undoListener;

    /**
     * This is the number of slots shown; getItemCount returns it no matter how many pairs exist.
     */
    public int containerCount;

    /**
     * Pair i fills slot i. first is looked up in the left team and second in the right team when
     * names are resolved.
     */
    public List<Pair<PollModel, PollModel>> selectedPairs = new ArrayList<>();

    /**
     * The flag is shared by all holders, so only the first holder created registers the layout
     * listener.
     */
    public boolean sizeMeasured = false;
    public int measuredWidth;
    public int measuredHeight;

    public WhittlePollContainerAdapter(int containerCount) {
        this.containerCount = containerCount;
    }

    @Override
    public int getItemCount() {
        return containerCount;
    }

    @NonNull
    @Override
    public PairViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The view is inflated with no parent; PairViewHolder then sets its fixed width and full
        // height itself.
        View view = inflater.inflate(R.layout.include_tectonic_poll_whittle_pair, null);

        return new PairViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PairViewHolder holder, int position) {
        holder.bindPair();
    }

    public void addPair(PollModel model1, PollModel model2) {
        selectedPairs.add(new Pair<>(model1, model2));
        // A full refresh is used because adding a pair changes which slot shows images instead of
        // a number.
        notifyDataSetChanged();

        // Because the test is >=, the listener fires on the add that fills the last slot and again
        // on every later add. For example, with containerCount 3 it fires on the third and fourth
        // add. Pairs beyond the slot count are stored but never shown.
        if (selectedPairs.size() >= containerCount && containersListener != null) {
            containersListener.allContainersIsFull();
        }
    }

    public void clearPairs() {
        if (undoListener != null) {
            // Every pair is reported in selection order before the list is emptied, so listeners
            // still see each removed pair.
            for (Pair<PollModel, PollModel> pair : selectedPairs) {
                undoListener.undoSelected(pair.first, pair.second);
            }
        }
        selectedPairs.clear();
        notifyDataSetChanged();
    }

    public Map<String,String> getPairedContestantIds() {
        Map<String, String> pairedContestantIds = new LinkedHashMap<>();

        for (Pair<PollModel, PollModel> pair : selectedPairs) {
            // IDs become map keys as strings. A repeated first ID keeps its original position but
            // takes the later second ID.
            pairedContestantIds.put(String.valueOf(pair.first.getId()),
                    String.valueOf(pair.second.getId()));
        }

        return pairedContestantIds;
    }

    public int getPairCount() {
        return selectedPairs.size();
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    /**
     * Resolves each stored pair's IDs to display text through the shared poll object. The
     * LinkedHashMap keeps selection order, which the confirm dialog uses as its row order. A
     * repeated left-team name overwrites the earlier entry.
     */
    public LinkedHashMap<String, String> getPairedContestantNames() {
        LinkedHashMap<String, String> pairedContestantNames = new LinkedHashMap<>();
        PollObject pollObject = PollsParser.getInstance().getPollObject();

        for (Pair<PollModel, PollModel> pair : selectedPairs) {

            PollModel contestantOfLeftTeam = pollObject
                    .getPollContestantFromLeftTeamViaId(pair.first.getId());
            PollModel contestantOfRightTeam = pollObject
                    .getPollContestantFromRightTeamViaId(pair.second.getId());

            pairedContestantNames
                    .put(contestantOfLeftTeam.getText(), contestantOfRightTeam.getText());
        }
        return pairedContestantNames;
    }

    public boolean isPairListEmpty() {
        return selectedPairs.isEmpty();
    }

    public void undoLastPair() {
        // An empty list gives -1, so the call does nothing.
        int targetPairIndex = selectedPairs.size() - 1;

        if (targetPairIndex >= 0) {
            if (undoListener != null) {
                // The listener is told before removal, while the pair is still in the list.
                undoListener
                        .undoSelected(selectedPairs.get(targetPairIndex).first,
                                selectedPairs.get(targetPairIndex).second);
            }
            selectedPairs.remove(targetPairIndex);
            notifyDataSetChanged();
        }
    }

    public void setContainersListener(
            ContainersListener containersListener) {
        this.containersListener = containersListener;
    }

    public void setUndoListener(
            UndoActionDeliverListener undoListener) {
        this.undoListener = undoListener;
    }

    public class PairViewHolder extends RecyclerView.ViewHolder {

        public ImageView firstIcon;
        public ImageView secondIcon;
        public TextView numberLabel;
        public View imagesGroup;

        public PairViewHolder(final View itemView) {
            super(itemView);

            // The width comes from the pair_container_width dimension and the height fills the
            // parent.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    (int) itemView.getResources().getDimension(R.dimen.pair_container_width),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            itemView.setLayoutParams(params);

            this.firstIcon = itemView.findViewById(R.id.iconOfFirstContestant);
            this.secondIcon = itemView.findViewById(R.id.iconOfSecondContestant);
            this.numberLabel = itemView.findViewById(R.id.numberContainer);
            this.imagesGroup = itemView.findViewById(R.id.images_group);

            // A new holder starts in the empty state, showing its number.
            setImagesVisible(false);

            // Measure the size of the first created item once it has been laid out
            if (!sizeMeasured) {
                sizeMeasured = true;
                itemView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Earlier layout passes can report zero size, so the listener
                                // waits for non-zero values, stores them, and then removes itself.
                                // Only the width is exposed, through getMeasuredWidth.
                                if (itemView.getMeasuredHeight() > 0
                                        && itemView.getMeasuredWidth() > 0) {
                                    measuredWidth = itemView.getMeasuredWidth();
                                    measuredHeight = itemView.getMeasuredHeight();
                                    itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });
            }
        }

        public void setImagesVisible(boolean isVisible) {
            if (isVisible) {
                imagesGroup.setVisibility(View.VISIBLE);
                numberLabel.setVisibility(View.GONE);
            } else {
                imagesGroup.setVisibility(View.GONE);
                numberLabel.setVisibility(View.VISIBLE);

                // In the constructor the adapter position is still -1, so the label reads "0"
                // until bindPair sets the real number.
                numberLabel.setText(String.valueOf(getAdapterPosition() + 1));
            }
        }

        public void bindPair() {
            // For example, with two pairs, positions 0 and 1 show images and position 2 shows the
            // label "3".
            boolean areImagesVisible = selectedPairs.size() > getAdapterPosition();
            if (areImagesVisible) {
                // Picasso loads both images asynchronously into the icons.
                Picasso.with(itemView.getContext())
                        .load(selectedPairs.get(getAdapterPosition()).first.getImg())
                        .into(firstIcon);
                Picasso.with(itemView.getContext())
                        .load(selectedPairs.get(getAdapterPosition()).second.getImg())
                        .into(secondIcon);
            }

            setImagesVisible(areImagesVisible);
        }
    }
}
