/*
 * Runs the prediction flow in the "SixthSenseAuditions" component.
 */
package co.evrato.fancompanion.react.ui.elements;

public class SixthSenseAuditions extends PredictionFragment {
    @Override
    protected String getMainComponentName() {
        return "SixthSenseAuditions";
    }
}
