package co.evrato.mercury.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

/**
 *
 * Subclass this and register in your manifest to be called when <br/>
 * notification is received in Java Hashmap format
 *
 */
public abstract class FcmMessageHandler extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Copies the data payload into a mutable HashMap so subclasses can change it without
        // touching the RemoteMessage. An empty payload gives an empty map.
        final HashMap<String, String> messageMap = new HashMap<>(remoteMessage.getData());
        onNotification(messageMap);
    }

    public abstract void onNotification(HashMap<String,String> notification);
}
