package co.evrato.fancompanion.react.ui.vote;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import uk.co.evrato.lvis.model.elements.FlexiPoll;

/**
 * Vote screen for a master vote element with its slave elements: the component gets the slaves
 * in launch order and votes on each of them by element id.
 */
public class CompositeVoteFragment extends VoteFragment {

    private List<FlexiPoll> slaveElements = new ArrayList<>();

    public void setSlaveElements(List<FlexiPoll> slaveElements) {
        this.slaveElements = slaveElements;
    }

    /**
     * The master element or one of its slaves, by element id; null for any other id.
     */
    public FlexiPoll getCompositeElement(long elementId) {
        if (getElement().getId() == elementId) {
            return (FlexiPoll) getElement();
        }
        for (FlexiPoll slave : slaveElements) {
            if (slave.getId() == elementId) {
                return slave;
            }
        }
        return null;
    }

    @Override
    protected JsonObject getSpecificLaunchOptions() {
        JsonObject data = super.getSpecificLaunchOptions();

        JsonArray slaves = new JsonArray();
        for (FlexiPoll slave : slaveElements) {
            JsonObject slaveData = new JsonObject();
            slaveData.addProperty("element_id", slave.getId());
            slaveData.add("question", slave.getQuestion());
            slaveData.add("options", slave.getOptions());
            slaveData.add("fields", slave.getCustomFields());
            slaves.add(slaveData);
        }
        data.add("slaves", slaves);

        return data;
    }
}
