/*
 * Pages of the selfie screen's filter pager: one overlay image per filter, laid over the camera
 * preview, loaded with Picasso from the filter's tablet or phone URL.
 */
package unnamed;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import co.evrato.mercury.selfie.Filter;
import co.evrato.mercury.selfie.ImageHelper;

public class FilterPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Filter> filters;
    private final boolean isTablet;

    public FilterPagerAdapter(Context context, List<Filter> filters, boolean isTablet) {
        this.context = context;
        this.filters = filters;
        this.isTablet = isTablet;
    }

    /**
     * Positions follow the list's order, so a caller can map the pager's current page back to its
     * Filter; an index outside 0 to size minus one throws as List.get does.
     */
    public Filter getFilter(int position) {
        return filters.get(position);
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Filter filter = filters.get(position);
        // Each page gets a new ImageView, filled and cropped by CENTER_CROP; the flag fixed at
        // construction picks the tablet or phone URL, which passes through ImageHelper.fixUrl
        // before Picasso loads it.
        ImageView overlay = new ImageView(context);
        overlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(context).load(ImageHelper.fixUrl(isTablet ? filter.getTabletUrl() : filter.getPhoneUrl())).into(overlay);
        container.addView(overlay);
        // The view itself is the page's key, which isViewFromObject matches by identity.
        return overlay;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Undoes instantiateItem's addView; the object is the ImageView returned there.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
