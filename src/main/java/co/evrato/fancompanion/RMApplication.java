package co.evrato.fancompanion;

import android.app.Application;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.sybenor.android.sdk.TecService;

import co.evrato.fancompanion.injection.DaggerComponentFactory;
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
        daggerComponentFactory = new DaggerComponentFactory(this);
        TecService.SDK_BASE_URL = BuildConfig.TECTONIC_URL;
    }
}
