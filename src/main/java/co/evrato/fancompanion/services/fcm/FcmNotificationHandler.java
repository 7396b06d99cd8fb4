package co.evrato.fancompanion.services.fcm;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import co.evrato.mercury.push.FcmMessageHandler;

/**
 * The app's push message handler: hands each message's data (title, body, target) to the screen
 * on top as the local broadcast ACTION_RECEIVE_MESSAGE, which HomeActivity shows in its
 * notification dialog.
 */
public class FcmNotificationHandler extends FcmMessageHandler {

    @Override
    public void onNotification(HashMap<String, String> notification) {
        Intent intent = new Intent("ACTION_RECEIVE_MESSAGE");
        for (String key : notification.keySet()) {
            intent.putExtra(key, notification.get(key));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
