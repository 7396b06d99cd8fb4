/*
 * Base class for every grid holder. Subclasses implement bind and share two helpers: one sets a
 * title from a short or full text, the other loads a still or animated image into one of two
 * views.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.mercury.tools.HtmlTools;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import pl.droidsonroids.gif.GifImageView;

public abstract class GridViewHolder extends RecyclerView.ViewHolder {

    GridViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(final GridCell cell, int position);

    /**
     * The short title is used when it is non-empty; otherwise the full title is used without any
     * check. Either way the text passes through HtmlTools.decodeUrl.
     */
    void setTitle(TextView title, String shortTitle, String fullTitle) {
        if (!TextUtils.isEmpty(shortTitle)) {
            title.setText(HtmlTools.decodeUrl(shortTitle));
        } else {
            title.setText(HtmlTools.decodeUrl(fullTitle));
        }
    }

    /**
     * A URL that contains ".gif" anywhere goes to Glide and the GifImageView, with the still image
     * INVISIBLE so it keeps its size. Any other URL goes to Picasso, with the placeholder shown on
     * error. An empty or null URL cancels any pending Picasso request, so a slow load from an
     * earlier bind cannot replace the placeholder.
     */
    void loadImage(Context context, ImageView image, GifImageView gifImage, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains(".gif")) {
                gifImage.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                Picasso.with(context).load(url).error(R.drawable.cell_no_image).into(image);
            } else {
                gifImage.setVisibility(View.VISIBLE);
                image.setVisibility(View.INVISIBLE);
                Glide.with(context).load(url).into(gifImage);
            }
        } else {
            gifImage.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            Picasso.with(context).cancelRequest(image);
            image.setImageResource(R.drawable.cell_no_image);
        }
    }
}
