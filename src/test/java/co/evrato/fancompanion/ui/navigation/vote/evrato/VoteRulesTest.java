/*
 * Checks, without any server, the rules VoteHelper and BaseVoteFragment apply to an event's
 * elements. Elements and events are parsed from JSON with Enmasse's Gson instance, and event()
 * adds each element as a snapshot element. The first test covers which FlexiPoll is the current
 * vote, how the show-hidden preference lets in a secret one, and how a composite master's group is
 * listed. The second feeds vote triggers to checkRunningVoteTriggerElement and records each
 * trigger state reported to a listener, including after later state changes and after the view is
 * destroyed.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.react.core.ReactFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteHelper;
import co.evrato.fancompanion.ui.topics.TopicsHelper;
import co.evrato.mercury.tools.PrefsTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.Project;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.base.Element;

/** Which vote the Evrato vote screens show, and when a vote trigger counts as running. */
@RunWith(RobolectricTestRunner.class)
public class VoteRulesTest {

    /**
     * The element and its data share one id; published_at and updated_at are both set to time in
     * seconds, and customFields is spliced in as raw JSON.
     */
    private static <T extends Element> T element(Class<T> type, long id, String contentType, long time, int duration, String customFields) {
        return Enmasse.getGson().fromJson("{\"id\":" + id + ",\"published_at\":" + time + ",\"updated_at\":" + time
                + ",\"duration\":" + duration + ",\"content_type\":\"" + contentType + "\",\"custom_fields\":" + customFields
                + ",\"data\":{\"id\":" + id + "}}", type);
    }

    private static Event event(Element... elements) {
        // Custom fields in the language Event reads (a project loaded by an earlier test sets it).
        JsonObject fields = new JsonObject();
        // The "all" key is always present; a key for the current language is added only when a
        // loaded project names one.
        fields.add("all", new JsonObject());
        Project project = LViS.getInstance().getProject();
        if (project != null && project.getCurrentLanguage() != null) {
            fields.add(project.getCurrentLanguage(), new JsonObject());
        }
        Event event = Enmasse.getGson().fromJson("{\"custom_fields\":" + fields + "}", Event.class);
        for (Element element : elements) {
            event.addSnapshotElement(element);
        }
        return event;
    }

    @Test
    public void currentVoteIsTheNewestShownOneAndAMasterHasItsGroupInIndexOrder() {
        FlexiPoll older = element(FlexiPoll.class, 1, "vote", 10, 0, "{}");
        FlexiPoll secret = element(FlexiPoll.class, 2, "vote", 20, 0, "{\"secret_mode\":\"true\"}");
        // The newer vote (published 20) is marked secret, so while hidden elements are not shown,
        // the older one (published 10) is the current vote.
        assertSame(older, VoteHelper.getVoteElement(event(older, secret)));
        PrefsTools.writeString("key_menu_show_hidden_elements", "true");
        // With the preference set to "true", the secret vote, the newest, becomes current.
        assertSame(secret, VoteHelper.getVoteElement(event(older, secret)));

        FlexiPoll master = element(FlexiPoll.class, 3, "composite-vote", 30, 0, "{\"is_master\":\"true\",\"group_by\":\"g\"}");
        FlexiPoll second = element(FlexiPoll.class, 4, "composite-vote", 31, 0, "{\"group_by\":\"g\",\"index\":\"2\"}");
        FlexiPoll first = element(FlexiPoll.class, 5, "composite-vote", 32, 0, "{\"group_by\":\"g\",\"index\":\"1\"}");
        FlexiPoll otherGroup = element(FlexiPoll.class, 6, "composite-vote", 33, 0, "{\"group_by\":\"h\",\"index\":\"0\"}");
        Event composite = event(master, second, first, otherGroup);
        // An event holding only composite-vote elements has no current vote from getVoteElement.
        assertNull(VoteHelper.getVoteElement(composite));
        // Only the non-master elements of group g are listed, ordered by index ("1" before "2")
        // rather than by publish time; the element in group h is left out.
        assertEquals(Arrays.asList(first, second), VoteHelper.getSlaveElements(composite, master));
    }

    @Test
    public void aTriggerRunsFromItsPublishTimeForItsDuration() {
        // Server time in milliseconds divided by 1000 gives the seconds used for published_at.
        // Worked: running was published 10 s ago for 60 s, so it lasts until 50 s from now; ended
        // was published 30 s ago for 30 s, so it ends exactly now.
        long now = Enmasse.getInstance().getServerTime() / 1000;
        Data running = element(Data.class, 1, "vote_trigger", now - 10, 60, "{}");
        Data ended = element(Data.class, 2, "vote_trigger", now - 30, 30, "{}");
        final List<IEvratoVote.TriggerState> states = new ArrayList<>();
        // The UI methods do nothing, since only the trigger states are checked; the topics helper
        // comes from the core component.
        BaseVoteFragment fragment = new BaseVoteFragment() {
            public void showVoteClosed() {
            }

            public TopicsHelper getTopicsHelper() {
                return RMApplication.daggerComponentFactory.provideCoreComponent().getTopicsHelper();
            }

            public void showVoteOpen(Event event, FlexiPoll element) {
            }
        };
        IEvratoVote listener = new IEvratoVote() {
            public void setEvent(Event event) {
            }

            public void setStateListener(Observer stateListener) {
            }

            public ReactFragment getDetailFragment() {
                return null;
            }

            public void onConnectionChanged(boolean isOnline) {
            }

            public void onInit() {
            }

            public void onTriggerStateChanged(IEvratoVote.TriggerState triggerState, Event event) {
                states.add(triggerState);
            }
        };

        // Ended alone reports NOT_ACTIVE; adding running makes the next scan report ACTIVE.
        fragment.checkRunningVoteTriggerElement(event(ended), listener);
        fragment.checkRunningVoteTriggerElement(event(ended, running), listener);
        assertEquals(Arrays.asList(IEvratoVote.TriggerState.NOT_ACTIVE, IEvratoVote.TriggerState.ACTIVE), states);

        // Only the trigger of the latest scan is watched, and none once the view is gone.
        Data next = element(Data.class, 3, "vote_trigger", now - 5, 60, "{}");
        // This scan reports ACTIVE for next and moves the watch from running to next.
        fragment.checkRunningVoteTriggerElement(event(next), listener);
        running.setState(Data.State.Stopped);
        fragment.onDestroyView();
        next.setState(Data.State.Stopped);
        // Stopping running, which is no longer watched, adds nothing, and stopping next after
        // onDestroyView adds nothing either, so the list ends with the ACTIVE from the last scan.
        assertEquals(Arrays.asList(IEvratoVote.TriggerState.NOT_ACTIVE, IEvratoVote.TriggerState.ACTIVE, IEvratoVote.TriggerState.ACTIVE), states);
    }
}
