package co.evrato.fancompanion.react.core;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import javax.inject.Inject;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.services.links.DynamicLinksHelper;
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.agegate.AgeGateRepository;
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper;
import co.evrato.fancompanion.util.AudioDelegate;
import co.evrato.fancompanion.util.FeatureCheckerDelegate;

/**
 * Base activity of the screens that host the React Native fragments. Its helpers and delegates are
 * injected from the app's Dagger graph at the start of onCreate, so a subclass can use them as soon
 * as its own onCreate has called super.
 */
public abstract class ReactFragmentActivity extends AppCompatActivity {

    @Inject
    public AdvertisingDelegate advertisingDelegate;

    @Inject
    public AudioDelegate audioDelegate;

    @Inject
    public AgeGateRepository ageGateRepository;

    @Inject
    public FeatureCheckerDelegate featureCheckerDelegate;

    @Inject
    public VideoplayerHelper videoplayerHelper;

    @Inject
    public DynamicLinksHelper dynamicLinksHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RMApplication.daggerComponentFactory.initAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }
}
