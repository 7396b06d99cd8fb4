/*
 * Shows a poll in the "Quiz" component, keeping all inherited poll behaviour.
 */
package co.evrato.fancompanion.react.ui.elements;

public class QuizFragment extends PollFragment {
    @Override
    protected String getMainComponentName() {
        return "Quiz";
    }
}
