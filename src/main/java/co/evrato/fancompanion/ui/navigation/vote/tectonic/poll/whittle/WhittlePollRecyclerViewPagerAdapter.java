/*
 * Backs one carousel with its own copy of a contestant list. Pairing removes items from the list,
 * undo appends them back at the end, and sortListByOrder restores the order using
 * PollModel.comparator. Each item view shows the contestant's text and, when a path is present, an
 * image loaded with Picasso.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollModel;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WhittlePollRecyclerViewPagerAdapter extends RecyclerView.Adapter<WhittlePollRecyclerViewPagerAdapter.ItemViewHolder> {

    public List<PollModel> contestants;
    public Context context;

    public WhittlePollRecyclerViewPagerAdapter(Context context, @NonNull List<PollModel> contestants) {
        this.context = context;
        this.contestants = new ArrayList<>(contestants);
    }

    /**
     * Out-of-range centre positions are clamped: -1 becomes 0, and size becomes the last index
     * (size 4, position 4 → 3). Any other out-of-range value makes ArrayList throw.
     */
    public PollModel getContestantByPositionAndRemoveHimFromList(int position) {
        if (position == -1) {
            position = 0;
        } else if (position == contestants.size()) {
            position--;
        }
        PollModel contestant = contestants.get(position);
        contestants.remove(position);
        return contestant;
    }

    public String getContestantNameByPosition(int position) {
        // Returns the item at position unless position equals the size and is non-zero, in which
        // case the last item is used; for size 3, position 3 gives index 2.
        if ((position == 0) || (position != contestants.size())) {
            return contestants.get(position).getText();
        }
        return contestants.get(contestants.size() - 1).getText();
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero items.
        return (contestants == null || contestants.isEmpty()) ? 0 : contestants.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;

        public ItemViewHolder(View view) {
            super(view);
            // Gives every item a fixed height from a dimension resource, since the view was
            // inflated without a parent.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) view.getResources().getDimension(R.dimen.pre_show_pair_item_height)));
            imageView = (ImageView) view.findViewById(R.id.poll_contestant_item);
            titleView = (TextView) view.findViewById(R.id.poll_contestant_item_title);
        }
    }

    public boolean isListContestantsAvailable() {
        return !contestants.isEmpty();
    }

    /**
     * The contestant goes to the end of the list; the returned index is that of the first equal
     * element.
     */
    public int setUndoContestant(PollModel contestant) {
        contestants.add(contestant);
        return contestants.indexOf(contestant);
    }

    public void sortListByOrder(){
        if(this.contestants != null && !contestants.isEmpty()){
            Collections.sort(this.contestants, PollModel.comparator);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        // The holder's adapter position, not the position parameter, selects the contestant.
        PollModel contestant = contestants.get(holder.getAdapterPosition());
        String imagePath = contestant.getImg();
        holder.titleView.setText(contestant.getText());
        if (imagePath != null && !imagePath.isEmpty()) {
            Picasso.with(context).load(imagePath).into(holder.imageView);
        } else {
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout rootView = (FrameLayout) View.inflate(context
                , R.layout.view_pair_viewpager_item, null);
        return new ItemViewHolder(rootView);
    }
}
