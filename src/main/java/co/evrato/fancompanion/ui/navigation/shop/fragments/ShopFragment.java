/*
 * Shows shop products in a single-column pull-to-refresh list, with an optional dismissible
 * header, and opens a detail screen when a product is tapped. Each load clears the current items
 * and asks the application for all products, starting at page 1. On success, the callback rebuilds
 * the item list without products whose countdown has ended, then installs a new adapter with click
 * listeners. The fragment, the adapter and both listeners share the items list, so adapter
 * positions index straight into it. onPause and onResume stop and restart the latest adapter's
 * timer.
 */
package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.evrato.fancompanion.GAShopTracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.navigation.shop.adapters.AdapterHeaderItem;
import co.evrato.fancompanion.ui.navigation.shop.adapters.BaseProductAdapterItem;
import co.evrato.fancompanion.ui.navigation.shop.adapters.OnViewHolderClickListener;
import co.evrato.fancompanion.ui.navigation.shop.adapters.ProductAdapterItem;
import co.evrato.fancompanion.ui.navigation.shop.adapters.ShopAdapter;
import co.evrato.fancompanion.ui.navigation.shop.utils.Utils;

import com.shopify.buy.dataprovider.BuyClientError;
import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.Product;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends Fragment {

    private static final String TAG = "ShopFragment";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ShopAdapter adapter;
    /**
     * The same list instance is passed to every new adapter, and the click listeners index into it
     * by adapter position.
     */
    private ArrayList<BaseProductAdapterItem> items = new ArrayList<>();
    /**
     * Once the header is dismissed this stays true across reloads, so handleProducts stops
     * re-adding the header until onViewCreated runs again.
     */
    private boolean headerRemoved = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A recreated view starts with the header shown again.
        headerRemoved = false;
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        // A span count of 1 lays the grid out as one column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);

        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProducts();
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The first load does not switch the refresh indicator on; only refreshAdapter does that.
        loadProducts();
    }

    /**
     * Adds the detail fragment over the container instead of replacing the list, and puts it on
     * the back stack so Back returns to the list. It also records a product click event under the
     * product title.
     */
    private void openProductDetails(Product product) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        ShopItemDetailsFragment shopItemDetailsFragment = ShopItemDetailsFragment.newInstance(product);
        transaction.add(R.id.container, shopItemDetailsFragment, ShopItemDetailsFragment.class.getSimpleName());
        transaction.addToBackStack(null);
        transaction.commit();
        RMApplication.shopTracker.trackEvent(GAShopTracker.Category.PRODUCT, GAShopTracker.Action.CLICK, product.getTitle());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter stays null until the first successful load, so pausing before then does
        // nothing.
        if (adapter != null) {
            adapter.stopTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.restartTimer();
        }
    }

    /**
     * Needs refreshLayout, so it works only after onViewCreated. The indicator is switched on
     * through post, which runs it on a later pass of the view's message queue.
     */
    public void refreshAdapter() {
        loadProducts();
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    private void loadProducts() {
        // Clearing the items and notifying the adapter empties the old list while the new load is
        // running.
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Only the callback's result is used. This local list is handed over but never read here.
        ArrayList<Product> products = new ArrayList<>();
        ((RMApplication)getActivity().getApplication()).getAllProducts(1, products, productsCallback);
    }

    private Callback<List<Product>> productsCallback = new Callback<List<Product>>() {

        @Override
        public void success(List<Product> result) {
            handleProducts(result);
        }

        @Override
        public void failure(BuyClientError error) {
            refreshLayout.setRefreshing(false);
            Log.println(Log.ASSERT, TAG, "failure: " + error.toString());
            // The failure can arrive after the fragment has been detached; the indicator is still
            // stopped, but no dialog is shown.
            if (getActivity() == null) {
                return;
            }
            Utils.showErrorDialog(getActivity(),
                    AppSettings.getString("error_title_loading_products_list_failed"),
                    AppSettings.getString("error_message_loading_products_list_failed"),
                    getActivity().getString(R.string.ok),
            null);
        }

        private void handleProducts(List<Product> products) {
            Log.println(Log.ASSERT, TAG, "success: " + products.size());

            items.clear();

            // The header goes first, so while it is present it sits at position 0.
            if (!headerRemoved) {
                items.add(new AdapterHeaderItem());
            }
            for (Product product : products) {
                // For example, 5 products with 2 ended countdowns give 4 items with the header, or
                // 3 without it.
                if (!Utils.hasCountdownEnded(product)) {
                    ProductAdapterItem item = new ProductAdapterItem();
                    item.product = product;
                    items.add(item);
                }
            }

            refreshLayout.setRefreshing(false);

            // A fresh adapter is built on every successful load, so the timer started by the
            // previous one is stopped here, and onPause and onResume only reach the latest
            // adapter.
            if (adapter != null) {
                adapter.stopTimer();
            }
            adapter = new ShopAdapter(items);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new OnViewHolderClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Taps are ignored while refreshing, because the list may have been cleared
                    // and the position may be stale.
                    if (!refreshLayout.isRefreshing()) {
                        BaseProductAdapterItem item = items.get(position);
                        if (item instanceof ProductAdapterItem) {
                            openProductDetails(((ProductAdapterItem) item).product);
                        }
                    }
                }
            });

            adapter.setOnHeaderBtnClickListener(new OnViewHolderClickListener() {
                @Override
                public void onClick(View view, int position) {
                    if (!refreshLayout.isRefreshing()) {
                        // Removes whatever item sits at the reported position and sets the flag,
                        // so later reloads leave the header out.
                        items.remove(position);
                        adapter.notifyDataSetChanged();
                        headerRemoved = true;
                    }
                }
            });

            // Posted so it is queued after any setRefreshing(true) posted by refreshAdapter, which
            // keeps the indicator from staying on once loading is done.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }


    };

}
