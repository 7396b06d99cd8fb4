/*
 * Shows the "Buzzer" React component using ReactFragment's default view creation. The component
 * therefore starts as soon as the view is created, on the default white background. Its payload
 * holds only the tablet flag, app settings and app-specific options, serialized under "payload".
 */
package co.evrato.fancompanion.react.ui;

import android.os.Bundle;

import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.react.core.ReactFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class BuzzerFragment extends ReactFragment {

//---------------------------------------------------------------------------------------------------------------------------------
//  Fields
//---------------------------------------------------------------------------------------------------------------------------------

    private boolean isTablet;

//---------------------------------------------------------------------------------------------------------------------------------
//  Static methods
//---------------------------------------------------------------------------------------------------------------------------------

    public static BuzzerFragment newInstance() {
        BuzzerFragment fragment = new BuzzerFragment();

        // An empty arguments bundle; nothing is read back from it.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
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
    public String getMainComponentName() {
        return "Buzzer";
    }

    @Override
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();

        JsonObject mainInfo = getSpecificLaunchOptions();

        // Always taken, since getSpecificLaunchOptions returns null, so the payload starts empty.
        if (mainInfo == null) {
            mainInfo = new JsonObject();
        }

        try {
            mainInfo.addProperty("is_tablet", isTablet);

            mainInfo.add("app_setup", AppSettings.getSettings());

            // Added after is_tablet and app_setup, so entries with those names replace them.
            for (Map.Entry<String, JsonElement> entry : getAppSpecificOptions().entrySet()) {
                mainInfo.add(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bundle.putString("payload", mainInfo.toString());

        return bundle;
    }

    /**
     * Returning null makes getLaunchOptions start from a new empty object.
     */
    protected JsonObject getSpecificLaunchOptions() {
        return null;
    }
}
