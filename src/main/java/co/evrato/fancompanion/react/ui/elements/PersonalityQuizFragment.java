/*
 * Runs a poll element in the PersonalityQuiz component and lets callers push events to it under
 * PollFragment's tag.
 */
package co.evrato.fancompanion.react.ui.elements;

public class PersonalityQuizFragment extends PollFragment {

    @Override
    public String getMainComponentName() {
        return "PersonalityQuiz";
    }

    public void sendData(String event, String data) {
        send(TAG, event, data);
    }

}
