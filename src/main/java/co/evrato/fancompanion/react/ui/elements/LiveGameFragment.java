/*
 * Runs a poll in the "LiveGame" component and exposes sendData so outside code can push any keyed
 * message to it under this class's tag.
 */
package co.evrato.fancompanion.react.ui.elements;

public class LiveGameFragment extends PollFragment {

    private static final String TAG = LiveGameFragment.class.getSimpleName();

    public void sendData(String key, String data) {
        send(TAG, key, data);
    }

    @Override
    protected String getMainComponentName() {
        return "LiveGame";
    }

}
