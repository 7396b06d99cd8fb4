/*
 * Launches a vote registration component whose name can be changed before the screen starts. Its
 * launch bundle has the same shape as the closed-vote screen's: the settings under "app_setup",
 * then the app-specific options, all written as one JSON string under "payload".
 */
package co.evrato.fancompanion.react.ui.vote;

import android.os.Bundle;

import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.react.core.ReactFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Vote tab screen that registers the user for voting; the vote flow picks the React component
 * ("VoteRegistration" unless set).
 */
public class VoteRegistrationFragment extends ReactFragment {

    private String reactComponentName = "VoteRegistration";

    /**
     * getMainComponentName returns this field as it is, so set it before the fragment launches its
     * component.
     */
    public void setReactComponentName(String reactComponentName) {
        this.reactComponentName = reactComponentName;
    }

    @Override
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        JsonObject mainInfo = new JsonObject();

        mainInfo.add("app_setup", AppSettings.getSettings());

        // These options are added after "app_setup", and the same key would overwrite it.
        for (Map.Entry<String, JsonElement> entry : getAppSpecificOptions().entrySet()) {
            mainInfo.add(entry.getKey(), entry.getValue());
        }

        // The component parses this string back into JSON.
        bundle.putString("payload", mainInfo.toString());

        return bundle;
    }

    @Override
    protected String getMainComponentName() {
        return reactComponentName;
    }
}
