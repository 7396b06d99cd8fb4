package co.evrato.fancompanion.services.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FcmNotificationHandlerTest {

    @Test
    public void aPushMessageReachesTheScreensAsTheReceiveMessageBroadcast() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("ACTION_RECEIVE_MESSAGE"));

        Robolectric.buildService(FcmNotificationHandler.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                        .addData("title", "Final tonight")
                        .addData("body", "Voting opens at 8")
                        .addData("target", "/vote")
                        .build());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("Final tonight", received.get(0).getStringExtra("title"));
        assertEquals("Voting opens at 8", received.get(0).getStringExtra("body"));
        assertEquals("/vote", received.get(0).getStringExtra("target"));
    }
}
