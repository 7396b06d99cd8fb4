/*
 * Shows a poll element in the LiveGame component as a score attribute rater: it adds elementType
 * score to the poll's launch options and shares under live or latest, depending on isLive.
 */
package co.evrato.fancompanion.react.ui.elements;

import com.google.gson.JsonObject;

public class AttributeRaterScoreFragment extends PollFragment {

    public static final String CLASS_NAME = AttributeRaterScoreFragment.class.getSimpleName();

    @Override
    public JsonObject getSpecificLaunchOptions() {
        JsonObject launchOptions = super.getSpecificLaunchOptions();
        launchOptions.addProperty("elementType", "score");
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
