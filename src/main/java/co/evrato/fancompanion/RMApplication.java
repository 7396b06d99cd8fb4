package co.evrato.fancompanion;

import android.app.Application;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.FirebaseApp;
import com.shopify.buy.dataprovider.BuyClient;
import com.shopify.buy.dataprovider.BuyClientBuilder;
import com.shopify.buy.dataprovider.BuyClientError;
import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.Product;
import com.sybenor.android.sdk.TecService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import co.evrato.fancompanion.injection.DaggerComponentFactory;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.react.ReactBridge;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.fancompanion.util.ReactHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.SecurePrefsTools;

/**
 * The application: sets up the preferences, the trackers and the Dagger component factory that
 * the screens read through its static members.
 */
public class RMApplication extends Application implements ReactApplication {

    public static final String TAG = "RMApplication";

    public static boolean isTablet;

    public static DaggerComponentFactory daggerComponentFactory;

    public static AmazonSNSClient sAmazonSNSClient;

    public static ReactBridge reactBridge;

    public static Analytics sGlobalAnalyticsTracker;

    public static GAShopTracker shopTracker;

    public static GATracker globalTracker;

    // The app's React package: each new React context gets a ReactBridge, the native module that JS
    // calls back through, with util.ReactHelper as its delegate.
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new ReactPackage() {
                @Override
                public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                    reactBridge = new ReactBridge(reactContext, new ReactHelper());
                    return Collections.<NativeModule>singletonList(reactBridge);
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            MLog.init(new MLog.Builder().console().file(this));
        } catch (Exception e) {
            MLog.init(new MLog.Builder().console());
        }
        PrefsTools.setAppContext(this);
        SecurePrefsTools.setAppContext(this);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        FirebaseApp.initializeApp(this);
        globalTracker = new GATracker(this, getString(R.string.ga_trackingId));
        shopTracker = new GAShopTracker(this, getString(R.string.ga_shop_trackingId));
        sGlobalAnalyticsTracker = Analytics.getInstance(this);
        daggerComponentFactory = new DaggerComponentFactory(this);
        TecService.SDK_BASE_URL = BuildConfig.TECTONIC_URL;
        // SNS: the client of FcmSNSManager, sent to the SNS endpoint setting and signed with the
        // project settings' AWS keys, read at each request (the settings load after this).
        sAmazonSNSClient = new AmazonSNSClient(new AWSCredentials() {
            @Override
            public String getAWSAccessKeyId() {
                return AppSettings.getString(AppSettings.KEY.AWS_ACCESS_KEY_ID);
            }

            @Override
            public String getAWSSecretKey() {
                return AppSettings.getString(AppSettings.KEY.AWS_SECRET_ACCESS_KEY);
            }
        });
        sAmazonSNSClient.setEndpoint(BuildConfig.SNS_URL);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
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
