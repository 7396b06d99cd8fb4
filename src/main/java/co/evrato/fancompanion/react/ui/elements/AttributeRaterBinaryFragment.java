/*
 * Shows a poll element in the LiveGame component as a binary attribute rater: it adds elementType
 * binary to the poll's launch options and shares under live or latest, depending on isLive.
 */
package co.evrato.fancompanion.react.ui.elements;

import com.google.gson.JsonObject;

public class AttributeRaterBinaryFragment extends PollFragment {

    public static final String CLASS_NAME = AttributeRaterBinaryFragment.class.getSimpleName();

    @Override
    public JsonObject getSpecificLaunchOptions() {
        JsonObject launchOptions = super.getSpecificLaunchOptions();
        launchOptions.addProperty("elementType", "binary");
        return launchOptions;
    }

    @Override
    public String getMainComponentName() {
        return "LiveGame";
    }

    public String getSharePath() {
        return isLive ? "live" : "latest";
    }

    public void sendData(String event, String data) {
        send(CLASS_NAME, event, data);
    }
}
