/*
 * Shows a poll in the "MultiQuiz" component, keeping all inherited poll behaviour.
 */
package co.evrato.fancompanion.react.ui.elements;

public class MultiQuizFragment extends PollFragment {
    @Override
    protected String getMainComponentName() {
        return "MultiQuiz";
    }
}
