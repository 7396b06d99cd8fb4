/*
 * Feeds the latest-content grid. It keeps a list of GridCell entries in which null marks a
 * trailing progress row, maps each cell to a GridType ordinal as its view type, and creates the
 * matching holder. A scroll listener asks for more data when the last visible item is within five
 * of the end. A flag blocks repeated requests until setLoaded clears it, and scrolling up near the
 * top fires an auto-update. On tablets, each bind tries to open the first selectable cell, and a
 * cache observer redraws the grid when changed elements lie near the visible range.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.ContentTracker;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.Promo;
import co.evrato.mercury.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

public class GridAdapter extends RecyclerView.Adapter<GridViewHolder> {

    private static final String TAG = "GridAdapter";

    private List<GridCell> gridCells = new ArrayList<>();
    private Activity activity;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private OnItemClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;
    private OnAutoUpdateListener autoUpdateListener;
    /**
     * Set once a load-more request is made, and cleared by setLoaded. While it is set, scrolling
     * requests nothing more.
     */
    private boolean loaded;
    private int itemCount;
    private int lastVisiblePosition;
    /**
     * Stays true until an auto-select opens a cell; showNextDetailElementForTablet sets it again.
     */
    private boolean tabletAutoSelectPending = true;
    private boolean autoSelectLocked;

    public GridAdapter(Activity activity,
                       RecyclerView recyclerView,
                       OnLoadMoreListener loadMoreListener,
                       OnAutoUpdateListener autoUpdateListener,
                       OnItemClickListener itemClickListener) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.itemClickListener = itemClickListener;
        this.loadMoreListener = loadMoreListener;
        this.autoUpdateListener = autoUpdateListener;
        // The RecyclerView must already have a GridLayoutManager, because this cast and the scroll
        // checks depend on it.
        this.layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(createScrollListener());
        // Stored in a static field of ContentTracker, so the most recently created adapter
        // replaces any earlier observer.
        ContentTracker.cacheObserver = createCacheObserver();
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Turns the ordinal returned by getItemViewType back into its GridType.
        GridType gridType = GridType.values()[viewType];
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (gridType) {
            case DEFAULT: return new DefaultViewHolder(
                    inflater.inflate(R.layout.view_grid_default, parent, false), activity, itemClickListener);
            case PROGRESS: return new ProgressViewHolder(
                    inflater.inflate(R.layout.view_grid_progress, parent, false));
            case INSTAGRAM: return new InstagramViewHolder(
                    inflater.inflate(R.layout.view_grid_instagram, parent, false), activity);
            case TWITTER: return new TwitterViewHolder(
                    inflater.inflate(R.layout.view_grid_twitter, parent, false), activity);
            case OTHER: return new OtherViewHolder(
                    inflater.inflate(R.layout.view_grid_other, parent, false), activity);
            case WEBVIEW: return new WebViewViewHolder(
                    inflater.inflate(R.layout.view_grid_webview, parent, false), recyclerView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, final int position) {
        holder.bind(gridCells.get(position), position);
        // Runs after every bind starting from index 0, but does nothing on phones or once
        // tabletAutoSelectPending is false.
        autoSelectForTablet(0);
    }

    @Override
    public int getItemCount() {
        return gridCells.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the progress row added by addProgressCell.
        GridCell gridCell = gridCells.get(position);
        if (gridCell != null) {
            // Ad scrollers get the web view holder only on phones; on tablets they fall through to
            // OTHER below.
            if (LViSBridge.isAdScrollerElement(gridCell.getElement()) && !RMApplication.isTablet) {
                return GridType.WEBVIEW.ordinal();
            }
            if (LViSBridge.isInstagramElement(gridCell.getElement())) {
                return GridType.INSTAGRAM.ordinal();
            }
            if (LViSBridge.isShowTweetElement(gridCell.getElement())) {
                return GridType.TWITTER.ordinal();
            }
            // The checks run in order and the first match wins, so Instagram and tweet elements
            // never reach this group.
            if (LViSBridge.isPromoTileElement(gridCell.getElement())
                    || LViSBridge.isMPUElement(gridCell.getElement())
                    || LViSBridge.isSSTOElement(gridCell.getElement())
                    || LViSBridge.isAdScrollerElement(gridCell.getElement())
                    || gridCell.getElement() instanceof Promo
                    || LViSBridge.isGTLElement(gridCell.getElement())) {
                return GridType.OTHER.ordinal();
            }
            return GridType.DEFAULT.ordinal();
        } else return GridType.PROGRESS.ordinal();
    }

    private void checkLoadMore() {
        // Example: with 40 items and the last visible item at 35, 40 <= 40, so one request is
        // sent; at 34, 40 <= 39 is false and nothing happens. The flag is set even without a
        // listener, so later checks wait for setLoaded.
        itemCount = layoutManager.getItemCount();
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (!loaded && itemCount <= (lastVisiblePosition + 5)) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
            loaded = true;
        }
    }

    /**
     * Fires only when scrolling up with item 0 visible and its top offset under a quarter of its
     * height. Example: a 400 px first child fires while its absolute y is below 100. It can fire
     * on every such scroll event, and autoUpdateListener must be non-null.
     */
    private void checkAutoUpdate(int dy) {
        if (layoutManager.getChildCount() > 0) {
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            if (firstItem == 0 && dy < 0) {
                float y = Math.abs(layoutManager.getChildAt(0).getY());
                float height = layoutManager.getChildAt(0).getHeight();
                float v = height / 4;
                if (y < v) {
                    autoUpdateListener.onAutoUpdate();
                }
            }
        }
    }

    /**
     * Clears the lock that autoSelectForTablet checks before selecting.
     */
    public void resetAutoSelect() {
        autoSelectLocked = false;
    }

    /**
     * Call when a page has arrived. It re-arms loading and checks right away, so a short list that
     * still fits on screen asks for the next page without a scroll.
     */
    public void setLoaded() {
        loaded = false;
        checkLoadMore();
    }

    /**
     * Finds the cell by GridCell equality, using a probe cell typed Rectangle. On a match, the
     * replacement keeps the old cell's type. When nothing matches, nothing changes.
     */
    public void updateElement(Event event, Element element) {
        GridCell newCell = new GridCell(GridCell.Type.Rectangle, event, element);
        int index = gridCells.indexOf(newCell);
        if (index >= 0) {
            GridCell oldCell = gridCells.get(index);
            newCell = new GridCell(oldCell.getType(), event, element);
            gridCells.set(index, newCell);
            notifyItemChanged(index);
        }
    }


    public void updateGridCell(GridCell gridCell) {
        int index = gridCells.indexOf(gridCell);
        if (index >= 0) {
            gridCells.set(index, gridCell);
            notifyItemChanged(index);
        }
    }

    /**
     * The null entry stands for the progress row; getItemViewType maps it to PROGRESS.
     */
    public void addProgressCell() {
        gridCells.add(null);
        notifyItemInserted(gridCells.size() - 1);
    }

    public void removeProgressCell() {
        // Removes the entry only when the last entry is null and the list holds at least two
        // entries. After removal the new size equals the removed index, which is why it is passed
        // to notifyItemRemoved.
        if (gridCells.size()-1 > 0 && gridCells.get(gridCells.size() - 1) == null) {
            gridCells.remove(gridCells.size() - 1);
            notifyItemRemoved(gridCells.size());
        }
    }


    /**
     * Returns the live list rather than a copy; callers that change it must notify the adapter
     * themselves.
     */
    public List<GridCell> getGridCells() {
        return gridCells;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * reach the adapter, then redraws everything.
     */
    public void setGridCells(List<GridCell> gridCells) {
        this.gridCells.clear();
        this.gridCells.addAll(gridCells);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onElementClick(GridCell gridCell);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnAutoUpdateListener {
        void onAutoUpdate();
    }

    /**
     * Switches to the UI thread and treats data as the list of changed elements. It scans the
     * visible range widened by two positions each way and clamped to the list, then does one full
     * refresh on the first hit. Example: visible positions 5 to 9 in a 12-cell list scan indexes 3
     * to 10. Any exception, such as one from a null progress cell or a data object of another
     * type, is printed and ignored.
     */
    private Observer createCacheObserver() {
        return new Observer() {
            @Override
            public void update(Observable o, final Object data) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<Element> temp = (List<Element>) data;
                                int start = layoutManager.findFirstVisibleItemPosition() - 2;
                                int end = layoutManager.findLastVisibleItemPosition() + 2;
                                if (start <= 0) start = 0;
                                if (end >= getGridCells().size())
                                    end = getGridCells().size();
                                for (int i = start; i < end; i++) {
                                    if (temp.contains(getGridCells().get(i).getElement())) {
                                        GridAdapter.this.notifyDataSetChanged();
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
    }

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll event in either direction; only the auto-update check looks
                // at dy.
                checkLoadMore();
                checkAutoUpdate(dy);
            }
        };
    }

    /**
     * Re-arms auto-select and searches forward from fromIndex instead of index 0.
     */
    public void showNextDetailElementForTablet(int fromIndex) {
        tabletAutoSelectPending = true;
        autoSelectForTablet(fromIndex);
    }

    /**
     * On tablets only, walks forward from fromIndex and opens the first non-null cell that is not
     * GTL, promo, MPU, SSTO, SSTO promo, ad scroller, Instagram, tweet or video. It then clears
     * the pending flag so later binds do nothing. If no cell qualifies, the flag stays set and
     * every later bind retries from index 0.
     */
    private void autoSelectForTablet(int fromIndex) {
        if (RMApplication.isTablet && !autoSelectLocked && tabletAutoSelectPending) {
            for (int index = fromIndex; index < gridCells.size(); index++) {
                GridCell gridCell = gridCells.get(index);
                if (gridCell != null) {
                    if (LViSBridge.isGTLElement(gridCell.getElement())) {
                        continue;
                    }
                    if ((gridCell.getElement() instanceof Promo)
                            || LViSBridge.isPromoTileElement(gridCell.getElement())
                            || LViSBridge.isMPUElement(gridCell.getElement())
                            || LViSBridge.isSSTOElement(gridCell.getElement())
                            || LViSBridge.isSSTOPromoElement(gridCell.getElement())
                            || LViSBridge.isAdScrollerElement(gridCell.getElement())
                            || LViSBridge.isInstagramElement(gridCell.getElement())
                            || LViSBridge.isShowTweetElement(gridCell.getElement())
                            || LViSBridge.isVideoElement(gridCell.getElement())) {
                        continue;
                    }
                    gridCell.view();
                    itemClickListener.onElementClick(gridCell);
                    tabletAutoSelectPending = false;
                    MLog.d(TAG, "checkAutoSelectForTablet on " + gridCell.toString());
                    break;
                }
            }
        }
    }
}
