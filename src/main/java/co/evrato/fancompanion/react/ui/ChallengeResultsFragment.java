/*
 * Shows the "ChallengeResults" React component on a black background inside a FrameLayout. It
 * starts the component during view creation only if the React host already has an instance. Its
 * payload is the tablet flag, app settings and app-specific options, serialized under "payload";
 * getExtraLaunchOptions contributes no starting keys.
 */
package co.evrato.fancompanion.react.ui;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.react.core.ReactFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class ChallengeResultsFragment extends ReactFragment {

//---------------------------------------------------------------------------------------------------------------------------------
//  Fields
//---------------------------------------------------------------------------------------------------------------------------------

    private boolean isTablet;

//---------------------------------------------------------------------------------------------------------------------------------
//  Static methods
//---------------------------------------------------------------------------------------------------------------------------------

    public static ChallengeResultsFragment newInstance() {
        // No arguments bundle is set; isTablet comes only from setIsTablet, called before the view
        // is created.
        return new ChallengeResultsFragment();
    }

//---------------------------------------------------------------------------------------------------------------------------------
//  Setters and Getters
//---------------------------------------------------------------------------------------------------------------------------------

    public void setIsTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }

//---------------------------------------------------------------------------------------------------------------------------------
//  Subclass methods
//---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();

        JsonObject mainInfo = getExtraLaunchOptions();

        // Always taken, since getExtraLaunchOptions returns null.
        if (mainInfo == null) {
            mainInfo = new JsonObject();
        }

        try {

            mainInfo.addProperty("is_tablet", isTablet);

            mainInfo.add("app_setup", AppSettings.getSettings());

            // Added last, so same-named keys replace the values above. Example: options
            // {"is_tablet": true} with isTablet false send is_tablet true.
            for (Map.Entry<String, JsonElement> entry : getAppSpecificOptions().entrySet()) {
                mainInfo.add(entry.getKey(), entry.getValue());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        bundle.putString("payload", mainInfo.toString());

        return bundle;
    }

    @Override
    public String getMainComponentName() {
        return "ChallengeResults";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        try {
            // Instantiate a new ReactRootView
            mReactRootView = createRootView();
            // Black is fixed here; rootViewColor from the base class is not used.
            mReactRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));

            layout.addView(mReactRootView);

            // Unlike the base onCreateView, a missing host or instance does not close the
            // Activity: the root view is added but stays empty.
            if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
                mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), getMainComponentName(), getLaunchOptions());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reached only when creating or adding the root view, or starting React, throws; the
            // Activity is then closed.
            getActivity().finish();

            // Returning dummy view instead of ReactRootView to make sure we don't crash in case
            // there an exception from UI

            layout.addView(new View(getActivity()));
        }
        // After a failure that happens once the root view is added, the layout holds both the root
        // view and the empty View.
        return layout;
    }

    private JsonObject getExtraLaunchOptions() {
        return null;
    }
}
