/*
 * Runs a poll in the "SixthSenseSemi" component and adds to its launch options whether the poll
 * had already stopped.
 */
package co.evrato.fancompanion.react.ui.elements;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.model.elements.RegularPoll;

public class SixthSenseSemi extends PollFragment {

    @Override
    protected JsonObject getSpecificLaunchOptions() {
        JsonObject specificLaunchOptions = super.getSpecificLaunchOptions();
        // This value is read when the launch options are built, so a stop that comes later arrives
        // only through the "stopped" message.
        specificLaunchOptions.addProperty("is_stopped", ((RegularPoll) getElement()).isStopped());
        return specificLaunchOptions;
    }

    @Override
    protected String getMainComponentName() {
        return "SixthSenseSemi";
    }
}
