package co.evrato.fancompanion;

import android.app.Application;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.google.firebase.FirebaseApp;

import co.evrato.fancompanion.injection.DaggerComponentFactory;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.SecurePrefsTools;

/**
 * The application: sets up the preferences, the trackers and the Dagger component factory that
 * the screens read through its static members.
 */
public class RMApplication extends Application {

    public static final String TAG = "RMApplication";

    public static boolean isTablet;

    public static GATracker globalTracker;

    public static GAShopTracker shopTracker;

    public static Analytics sGlobalAnalyticsTracker;

    public static DaggerComponentFactory daggerComponentFactory;

    public static AmazonSNSClient sAmazonSNSClient;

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
    }
}
