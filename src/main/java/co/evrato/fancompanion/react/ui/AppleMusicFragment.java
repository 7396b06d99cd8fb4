/*
 * Shows the "Music" React component inside a FrameLayout with a fixed id, so nested instances of
 * this fragment can be stacked in that same container. The launch payload is a JSON string under
 * "payload". It is built from the playlists URL found in LViS assets, a route uri, the tablet
 * flag, app settings and app-specific options, added in that order so later keys overwrite earlier
 * ones. Unlike the base class, onCreateView starts React only when the arguments ask for auto
 * start; otherwise a caller must call start(). openChildFragment pushes a new auto-starting
 * instance onto the child back stack with the route it is given.
 */
package co.evrato.fancompanion.react.ui;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.react.core.ReactFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import uk.co.evrato.lvis.core.LViS;

public class AppleMusicFragment extends ReactFragment {

//---------------------------------------------------------------------------------------------------------------------------------
//  Fields
//---------------------------------------------------------------------------------------------------------------------------------
    private boolean isTablet;
    /**
     * Route sent as "uri"; null means the default "/music".
     */
    private String data;

//---------------------------------------------------------------------------------------------------------------------------------
//  Static methods
//---------------------------------------------------------------------------------------------------------------------------------

    public static AppleMusicFragment newInstance(boolean autoStart) {
        AppleMusicFragment fragment = new AppleMusicFragment();

        Bundle args = new Bundle(1);
        // Only this key is set here; ARG_DATA and ARG_IS_TABLET are added by openChildFragment.
        args.putBoolean("ARG_AUTO_START", autoStart);
        fragment.setArguments(args);

        return fragment;
    }

//---------------------------------------------------------------------------------------------------------------------------------
//  Setters and Getters
//---------------------------------------------------------------------------------------------------------------------------------

    public void setIsTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }

    public void setData(String data) {
        this.data = data;
    }

//---------------------------------------------------------------------------------------------------------------------------------
//  Subclass methods
//---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public String getMainComponentName() {
        return "Music";
    }

    @Override
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();

        JsonObject mainInfo = getMusicOptions();

        if (mainInfo == null) {
            mainInfo = new JsonObject();
        }

        try {
            mainInfo.addProperty("is_tablet", isTablet);

            mainInfo.add("app_setup", AppSettings.getSettings());

            // Entries are added last, so an app-specific key such as "is_tablet" replaces the
            // value set above.
            for (Map.Entry<String, JsonElement> entry : getAppSpecificOptions().entrySet()) {
                mainInfo.add(entry.getKey(), entry.getValue());
            }

        } catch (Exception e) {
            // Keys added before a failure stay in the object, and the payload is still serialized
            // below.
            e.printStackTrace();
        }

        bundle.putString("payload", mainInfo.toString());

        return bundle;
    }

    private JsonObject getMusicOptions() {
        // Stays empty when the assets, the "music-tracker" key or any entry named "playlists" is
        // missing.
        String music_url = "";

        if (LViS.getInstance().getAssets() != null) {
            if (LViS.getInstance().getAssets().has("music-tracker")) {
                for (JsonElement el : LViS.getInstance().getAssets().get("music-tracker").getAsJsonArray()) {
                    // There is no break, so when several entries are named "playlists" the last
                    // one's data wins.
                    if (((JsonObject) el).get("name").getAsString().equals("playlists")) {

                        music_url = ((JsonObject) el).get("data").getAsString();
                    }
                }
            }
        }

        JsonObject mainInfo = new JsonObject();

        mainInfo.addProperty("music_url", music_url);

        // Example: data "/music/album" gives uri "/music/album", and null gives "/music".
        mainInfo.addProperty("uri", data == null ? "/music" : data);

        return mainInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        // openChildFragment adds children to this id, so each child is laid over this fragment's
        // view.
        frameLayout.setId(R.id.apple_music_res_id);

        // Only fragments created by openChildFragment carry these keys; other instances keep
        // whatever setData and setIsTablet stored.
        if (getArguments() != null && getArguments().containsKey("ARG_IS_TABLET")) {
            data = getArguments().getString("ARG_DATA");
            isTablet = getArguments().getBoolean("ARG_IS_TABLET", false);
        }

        try {
            // Instantiate a new ReactRootView
            mReactRootView = createRootView();

            // Always white here; rootViewColor from the base class is not used.
            mReactRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));

            frameLayout.addView(mReactRootView);

            // Without auto start the root view stays empty until start() is called.
            if (getArguments() != null && getArguments().getBoolean("ARG_AUTO_START", false)) {
                start();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            getActivity().finish();

            // Returning dummy view instead of ReactRootView to make sure we don't crash in case
            // there an exception from UI

            frameLayout.addView(new View(getActivity()));
        }
        return frameLayout;
    }

    public void start() {
        // Does nothing when the host or its instance is missing. It uses mReactRootView, so
        // onCreateView must have run first.
        if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
            mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), getMainComponentName(), getLaunchOptions());
        }
    }

    public void openChildFragment(String data) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        transaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out);

        // The child auto-starts. Its route and tablet flag go into the arguments as well as the
        // fields, so its onCreateView reads them back.
        AppleMusicFragment appleMusicFragment = newInstance(true);
        appleMusicFragment.setData(data);
        appleMusicFragment.setIsTablet(isTablet);
        appleMusicFragment.getArguments().putString("ARG_DATA", data);
        appleMusicFragment.getArguments().putBoolean("ARG_IS_TABLET", isTablet);

        transaction.add(R.id.apple_music_res_id, appleMusicFragment, AppleMusicFragment.class.getSimpleName());

        // A back press pops the child and shows this fragment again.
        transaction.addToBackStack(null);

        transaction.commit();
    }
}
