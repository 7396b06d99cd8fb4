/*
 * Shows product images in a RecyclerView, with one row for each Image in the given list. Binding
 * loads the image's src with Picasso or falls back to an empty, accent-coloured placeholder. Taps
 * on a row are reported, with the holder's adapter position, to the listener set through
 * setOnItemClickListener.
 */
package co.evrato.fancompanion.ui.navigation.shop.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.evrato.fancompanion.R;

import com.shopify.buy.model.Image;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShopProductVariantsTabletAdapter extends RecyclerView.Adapter<ShopProductVariantsTabletAdapter.ItemViewHolder> {

    /**
     * The caller's list is kept as given, so later changes need a notify call from the caller
     * before they show.
     */
    private List<Image> images;
    private OnViewHolderClickListener itemClickListener;

    public ShopProductVariantsTabletAdapter(List<Image> images) {
        this.images = images;
    }

    public void setOnItemClickListener(OnViewHolderClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shop_variant_item_tablet_layout, parent, false);

        final ItemViewHolder holder = new ItemViewHolder(view);

        // The listener is read at click time, so one set after the holders exist still takes
        // effect.
        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    /**
     * Image src empty: any pending load is cancelled, the image is cleared, and the placeholder
     * padding and colour are set.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
       // Reads the image at the holder's adapter position rather than at the position argument.
       Image image = this.images.get(holder.getAdapterPosition());

        if (!TextUtils.isEmpty(image.getSrc())) {
            Picasso.with(holder.itemImage.getContext()).load(image.getSrc()).into(holder.itemImage);
            // A loaded image clears the placeholder padding and background that a recycled holder
            // may keep from an empty src.
            holder.itemImage.setPadding(0,0,0,0);
            holder.itemImage.setBackground(null);
        } else {
            Picasso.with(holder.itemImage.getContext()).cancelRequest(holder.itemImage);
            holder.itemImage.setImageDrawable(null);
            int padding = holder.itemImage.getContext().getResources().getDimensionPixelSize(R.dimen.padding_xx_large);
            holder.itemImage.setPadding(padding,padding,padding,padding);
            holder.itemImage.setBackgroundResource(R.color.colorAccent);
        }
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
        public ImageView itemImage;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.root_layout);
            this.itemImage = (ImageView)itemView.findViewById(R.id.item_image);
        }
    }
}
