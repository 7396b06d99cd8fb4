/*
 * Shows a poll in the "Swipe" component, keeping all inherited poll behaviour unchanged.
 */
package co.evrato.fancompanion.react.ui.elements;

public class SwiperFragment extends PollFragment {

    private final static String TAG = SwiperFragment.class.getSimpleName();

    @Override
    protected String getMainComponentName() {
        return "Swipe";
    }

}
