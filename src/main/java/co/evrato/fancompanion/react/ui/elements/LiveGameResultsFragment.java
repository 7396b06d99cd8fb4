/*
 * Hosts the "LiveGameResults" component, which gets no element-specific launch options, and lets
 * outside code push keyed messages to it.
 */
package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

import com.google.gson.JsonObject;

public class LiveGameResultsFragment extends BaseReactFragment {

    private static final String TAG = LiveGameResultsFragment.class.getSimpleName();

    public void sendData(String key, String data) {
        send(TAG, key, data);
    }

    @Override
    protected String getMainComponentName() {
        return "LiveGameResults";
    }

    @Override
    protected JsonObject getSpecificLaunchOptions() {
        // No element-specific options are built here.
        return null;
    }

}
