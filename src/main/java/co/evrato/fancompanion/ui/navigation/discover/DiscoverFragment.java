package co.evrato.fancompanion.ui.navigation.discover;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;

import com.squareup.picasso.Picasso;

import uk.co.evrato.lvis.model.elements.base.BasePoll;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * The Discover tab of the latest screen: one row per discover category of the app settings, each
 * listing the latest grid's cells that carry the category's tag, at most page_size of them, in the
 * grid's order. A tap opens the cell through the latest screen. Rows are rebuilt whenever the tab
 * is shown again, so they follow the grid.
 */
public class DiscoverFragment extends Fragment {

    private LatestFragment latestFragment;

    public void setLatestFragment(LatestFragment latestFragment) {
        this.latestFragment = latestFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        populate();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && getView() != null) {
            populate();
        }
    }

    private void populate() {
        LinearLayout rows = (LinearLayout) getView().findViewById(R.id.discover_row_container);
        rows.removeAllViews();
        // Without a page size setting a row lists every matching cell.
        int pageSize = AppSettings.getSettings().has(AppSettings.KEY.DISCOVER_PAGE_SIZE)
                ? AppSettings.getSettings().get(AppSettings.KEY.DISCOVER_PAGE_SIZE).getAsInt() : Integer.MAX_VALUE;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (AppSettings.DiscoverCategory category : AppSettings.getDiscoverCategories()) {
            View row = inflater.inflate(R.layout.view_discover_row, rows, false);
            ((TextView) row.findViewById(R.id.label)).setText(category.category_title);
            LinearLayout cells = (LinearLayout) row.findViewById(R.id.discover_cells);
            for (GridCell cell : latestFragment.getAdapterCells()) {
                if (cells.getChildCount() >= pageSize) {
                    break;
                }
                // Tags match ignoring case, as in the latest grid's contestant filter.
                if (cell != null && containsIgnoreCase(AppSettings.getElementTags(cell.getElement()), category.filter_by_tag)) {
                    cells.addView(createCell(inflater, cells, cell));
                }
            }
            rows.addView(row);
        }
    }

    private static boolean containsIgnoreCase(Iterable<String> tags, String tag) {
        for (String t : tags) {
            if (t.equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    private View createCell(LayoutInflater inflater, ViewGroup parent, final GridCell cell) {
        View view = inflater.inflate(R.layout.discover_cell, parent, false);
        Element element = cell.getElement();
        // Polls show their question, Instagram posts their tagline, other elements their title, as in the grid.
        boolean poll = element instanceof BasePoll;
        ((TextView) view.findViewById(R.id.cell_text)).setText(poll ? LViSBridge.Parser.getQuestionImageText(element)
                : LViSBridge.isInstagramElement(element) ? LViSBridge.Parser.getInstagramTagline(element)
                : LViSBridge.Parser.getDataTitleText(element));
        String image = poll ? LViSBridge.Parser.getQuestionImageUrl(element) : LViSBridge.Parser.getDataTitleImage(element);
        Picasso.with(getContext()).load(image).error(R.drawable.cell_no_image).into((ImageView) view.findViewById(R.id.cell_image));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cell.view();
                latestFragment.showElement(cell);
            }
        });
        return view;
    }
}
