/*
 * Builds a ViewPager's pages from a list of image models. The pager calls getCount for the number
 * of pages and instantiateItem to create and attach an ImageView for a position. It calls
 * isViewFromObject to match a page to its view and destroyItem to detach that view. The returned
 * ImageView is itself the page key, so the adapter keeps no other state beyond the list it was
 * given.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.BaseImageModel;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One page per item, showing the item's image.
 */
public class TectonicImageViewPagerAdapter<T extends BaseImageModel> extends PagerAdapter {
    private final Context context;
    private final List<T> items;

    public TectonicImageViewPagerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null or empty URL leaves the view blank; otherwise Picasso loads the fixed-up URL into
        // it asynchronously, after the view is already attached.
        String img = items.get(position).getImg();
        if (!TextUtils.isEmpty(img)) {
            Picasso.with(context).load(UrlTools.fixUrl(img)).into(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
