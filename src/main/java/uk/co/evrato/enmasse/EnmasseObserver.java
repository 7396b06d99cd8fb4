package uk.co.evrato.enmasse;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.enmasse.model.Poll;

/**
 * Receives the state of the EnMasse connection and the messages it delivers.
 */
public interface EnmasseObserver {

    /** Called after each "authok"; reinit is false only for the first one. */
    void onInit(boolean reinit);

    /** A new connect attempt will start after the given backoff in milliseconds. */
    void onScheduleReinit(long backoff);

    /** Any message that is not handled by EnMasse itself. */
    void onMessageReceived(Message message);

    /** A poll announced by a "p" message. */
    void onPollCreated(Poll poll);
}
