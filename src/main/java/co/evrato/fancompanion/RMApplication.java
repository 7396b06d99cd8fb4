package co.evrato.fancompanion;

import android.app.Application;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.shopify.buy.dataprovider.BuyClient;
import com.shopify.buy.dataprovider.BuyClientBuilder;
import com.shopify.buy.dataprovider.BuyClientError;
import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.Product;

import java.util.ArrayList;
import java.util.List;

import co.evrato.fancompanion.injection.DaggerComponentFactory;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.SecurePrefsTools;

/**
 * The application: sets up the preferences, the trackers and the Dagger component factory that
 * the screens read through its static members.
 */
public class RMApplication extends Application {

    public static final String TAG = "RMApplication";

    public static boolean isTablet;

    public static DaggerComponentFactory daggerComponentFactory;

    public static AmazonSNSClient sAmazonSNSClient;

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsTools.setAppContext(this);
        SecurePrefsTools.setAppContext(this);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        daggerComponentFactory = new DaggerComponentFactory(this);
    }

    // Shop: the Buy SDK client made from the shop settings, and the products of the last full load.
    private static BuyClient buyClient;
    private List<Product> availableProducts = new ArrayList<>();

    public static BuyClient getBuyClient() {
        if (buyClient == null) {
            buyClient = new BuyClientBuilder()
                    .shopDomain(AppSettings.getString(AppSettings.KEY.SHOP_DOMAIN))
                    .apiKey(AppSettings.getString(AppSettings.KEY.SHOP_KEY))
                    .appId(AppSettings.getString(AppSettings.KEY.SHOP_APP_ID))
                    .build();
        }
        return buyClient;
    }

    public List<Product> getAvailableProducts() {
        return availableProducts;
    }

    /**
     * Adds the listing pages from page on to products until a page comes back empty, then keeps
     * them as the available products and hands them to the callback.
     */
    public void getAllProducts(final int page, final ArrayList<Product> products, final Callback<List<Product>> callback) {
        getBuyClient().getProducts(page, new Callback<List<Product>>() {
            @Override
            public void success(List<Product> result) {
                if (result.isEmpty()) {
                    availableProducts = products;
                    callback.success(products);
                } else {
                    products.addAll(result);
                    getAllProducts(page + 1, products, callback);
                }
            }

            @Override
            public void failure(BuyClientError error) {
                callback.failure(error);
            }
        });
    }
}
