/*
 * Keeps all of RaterFragment's poll behaviour but mounts the "Rater-2.0" component instead.
 */
package co.evrato.fancompanion.react.ui.elements;

public class Rater2Fragment extends RaterFragment {

    private final static String TAG = Rater2Fragment.class.getSimpleName();

    @Override
    protected String getMainComponentName() {
        return "Rater-2.0";
    }

}
