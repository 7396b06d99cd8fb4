/*
 * Drives the shop list: AdapterHeaderItem entries become a header row and every other entry
 * becomes a product card, chosen by class in getItemViewType. Cards for products with a countdown
 * show time left and a progress bar, computed in hasTimeLeft from the publish date plus an hours
 * offset parsed from the tags. A Handler task started in the constructor repeats every 330 ms,
 * refreshes countdowns on visible cards and removes the first expired product it meets. stopTimer
 * and restartTimer pause and resume that task. The items list is the caller's own list and is
 * changed in place as products expire.
 */
package co.evrato.fancompanion.ui.navigation.shop.adapters;

import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.navigation.shop.utils.Utils;

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BaseProductAdapterItem> items;
    private OnViewHolderClickListener itemClickListener;
    private OnViewHolderClickListener headerClickListener;
    /**
     * A no-argument Handler uses the constructing thread's looper, so the countdown task and
     * posted removals run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set in onAttachedToRecyclerView. The countdown task uses it to find the holders currently on
     * screen.
     */
    private RecyclerView recyclerView;
    /**
     * One Calendar is reused by every hasTimeLeft call, and its time is reset on each call.
     */
    private Calendar calendar;
    private Runnable countdownTask;

    public ShopAdapter(List<BaseProductAdapterItem> items) {
        this.calendar = Calendar.getInstance();
        this.items = items;
        countdownTask = new Runnable() {
            @Override
            public void run() {
                // Reschedules itself first, so the loop keeps going even when this pass breaks
                // early after a removal.
                handler.postDelayed(countdownTask, 330);
                // Only positions with a bound holder are checked. Off-screen products are checked
                // when they are bound.
                for (int i = 0; i < getItemCount(); i++) {
                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
                    if (vh != null && vh instanceof ViewHolder) {
                        ViewHolder v = (ViewHolder)vh;
                        // Header rows use HeaderViewHolder and fail the instanceof test above, so
                        // this cast only meets product rows.
                        if (Utils.hasCountdown(((ProductAdapterItem) ShopAdapter.this.items.get(v.getAdapterPosition())).product)) {
                            if (!hasTimeLeft(v)) {
                                int adapterPosition = v.getAdapterPosition();
                                // Removes one expired product per tick and then breaks, because
                                // later positions have shifted. Any other expired products go on
                                // later ticks, 330 ms apart.
                                ShopAdapter.this.items.remove(adapterPosition);
                                notifyItemRemoved(adapterPosition);
                                // Rebinds rows from the removed position onward so their positions
                                // match the shorter list.
                                notifyItemRangeChanged(adapterPosition, ShopAdapter.this.items.size());
                                break;
                            }

                        }
                    }
                }
            }
        };

        // Starts the task as soon as the adapter exists. It keeps repeating until stopTimer is
        // called.
        restartTimer();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void stopTimer() {
        this.handler.removeCallbacks(this.countdownTask);
    }

    public void restartTimer() {
        // Posting while a run is already pending adds a second pending run, so stopTimer should
        // come first.
        this.handler.postDelayed(countdownTask, 0);
    }

    /**
     * Updates the holder's label and progress bar, and reports whether the countdown is still
     * running. The end time is the publish time plus the tag offset in hours, cut to whole
     * minutes, so an offset of 1.5 gives 90 minutes. Progress is the percentage of that window
     * still left: 30 minutes left of 90 gives 33.
     */
    private boolean hasTimeLeft(ViewHolder v) {
        ProductAdapterItem adapterItem = (ProductAdapterItem) this.items.get(v.getAdapterPosition());
        if (adapterItem != null) {
            Date date = adapterItem.product.getPublishedAtDate();
            float offset  = Utils.parseProductTags(adapterItem.product);
            this.calendar.setTime(date);
            // The int cast truncates the minutes: an offset of 0.25 gives 15 and an offset of 0.01
            // gives 0.
            this.calendar.add(Calendar.MINUTE, (int)(offset * 60));

            long millisLeft = this.calendar.getTimeInMillis() - System.currentTimeMillis();
            long millisTotal = this.calendar.getTimeInMillis() - date.getTime();

            int progress = (int)((float) millisLeft / millisTotal * 100);

            v.timeLeftLabel.setText(Utils.convertMillisecondsToHHMmSs(millisLeft));
            v.itemProgress.setProgress(progress);

            // A window that ends exactly now counts as expired.
            if (millisLeft > 0) {
                return true;
            }

        }

        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 1 is a product card and type 0 is the header.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.shop_item_layout, parent, false);

            final ViewHolder holder = new ViewHolder(view);
            holder.timeLeftLabel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Sets the label's minimum width to its first laid-out width plus 10 px, then
                    // removes the listener so this happens only once. The label then never gets
                    // narrower than that as the digits change.
                    holder.timeLeftLabel.setMinWidth(right-left + 10);
                    holder.timeLeftLabel.removeOnLayoutChangeListener(this);
                }
            });

            holder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Passes the holder's current adapter position, which can be NO_POSITION
                        // while the row is being removed.
                        itemClickListener.onClick(v, holder.getAdapterPosition());
                    }
                }
            });
            return holder;
        } else if (viewType == 0) {
            View view =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.shop_item_header_layout, parent, false);
            final HeaderViewHolder holder =  new HeaderViewHolder(view);
            holder.closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (headerClickListener != null) {
                        headerClickListener.onClick(v, holder.getAdapterPosition());
                    }
                }
            });

            return holder;
        }

        // Any other view type gets null; getItemViewType only ever returns 0 or 1.
        return null;
    }

    public void setOnItemClickListener(OnViewHolderClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnHeaderBtnClickListener(OnViewHolderClickListener listener) {
        this.headerClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder vh = (ViewHolder)holder;
            // Reads the item at the holder's adapter position rather than at the position
            // argument.
            ProductAdapterItem item = ((ProductAdapterItem)this.items.get(vh.getAdapterPosition()));
            vh.nameLabel.setText(item.product.getTitle());
            if (item.product.getImages() != null && item.product.getImages().size() > 0) {
                Picasso.with(vh.itemImageView.getContext()).load(item.product.getImages().get(0).getSrc()).into(vh.itemImageView);
                // Clears the placeholder padding and background that a recycled holder may still
                // carry from a product without images.
                vh.itemImageView.setPadding(0,0,0,0);
                vh.itemImageView.setBackground(null);
            } else {
                // Cancelling keeps an earlier image load from landing in this recycled view after
                // the placeholder is set.
                Picasso.with(vh.itemImageView.getContext()).cancelRequest(vh.itemImageView);
                int padding = vh.itemImageView.getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
                vh.itemImageView.setPadding(padding,padding,padding,padding);
                vh.itemImageView.setBackgroundResource(R.color.colorAccent);
                vh.itemImageView.setImageResource(R.drawable.shop_no_icon);
            }

            // Shows the first variant's price when any variants exist, and the product's minimum
            // price otherwise.
            if (item.product.getVariants() != null && item.product.getVariants().size() > 0) {
                vh.costLabel.setText(Utils.formatPrice(item.product.getVariants().get(0).getPrice()));
            } else {
                vh.costLabel.setText(Utils.formatPrice(item.product.getMinimumPrice()));
            }

            if (!Utils.hasCountdown(item.product)) {
                vh.countdownLayout.setVisibility(View.GONE);
            } else {
                vh.countdownLayout.setVisibility(View.VISIBLE);

                // Removing the item is posted to run after bind because a RecyclerView may
                // reject changes to the adapter while it is laying out.
                boolean hasTime = hasTimeLeft(vh);
                vh.timeLeftText.setText(AppSettings.getString("shop_countdown_copy"));

                if (!hasTime) {
                    // When the post runs, the item is looked up again by identity. It is still
                    // removed at the right index if the list has changed, and nothing happens if
                    // the timer already removed it.
                    final ProductAdapterItem expired = item;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int position2 = items.indexOf(expired);
                                if (position2 >= 0) {
                                    items.remove(position2);
                                    notifyItemRemoved(position2);
                                    notifyItemRangeChanged(position2, items.size());
                                }
                            } catch (Exception ex) {
                                Log.println(Log.ASSERT, ShopAdapter.this.getClass().getSimpleName(), "could not remove the item from adapter: " + ex.toString());
                            }
                        }
                    });
                }

            }
        } else { //header
            HeaderViewHolder vh = (HeaderViewHolder)holder;
            vh.titleLabel.setText(AppSettings.getString("shop_intro_text"));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the entry's class: 0 for a header, 1 for anything else.
        if (this.isHeaderPosition(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    private boolean isHeaderPosition(int position) {
        return this.items.get(position) instanceof AdapterHeaderItem;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Holder for product cards. countdownLayout is private but still reachable from the enclosing
     * adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View cardView;
        public View rootView;
        public TextView nameLabel;
        public TextView costLabel;
        public TextView timeLeftLabel;
        public TextView timeLeftText;
        public ImageView itemImageView;
        public ProgressBar itemProgress;
        private View countdownLayout;


        ViewHolder(View view) {
            super(view);
            this.cardView = view.findViewById(R.id.item_card_view);
            this.countdownLayout = view.findViewById(R.id.countdown_layout);
            this.rootView = view.findViewById(R.id.root_layout);
            this.nameLabel = (TextView)view.findViewById(R.id.item_name);
            this.costLabel = (TextView)view.findViewById(R.id.item_cost);
            this.timeLeftText = (TextView)view.findViewById(R.id.item_time_left_label);
            this.timeLeftLabel = (TextView)view.findViewById(R.id.item_time_left);
            this.itemImageView = (ImageView)view.findViewById(R.id.item_image);
            this.itemProgress = (ProgressBar)view.findViewById(R.id.item_seek_bar);
        }
    }

    /**
     * Holder for the header row; taps on its close icon go to headerClickListener.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleLabel;
        public View closeBtn;

        HeaderViewHolder(View itemView) {
            super(itemView);
            this.titleLabel = (TextView)itemView.findViewById(R.id.title);
            this.closeBtn = itemView.findViewById(R.id.close_icon);
        }
    }
}
