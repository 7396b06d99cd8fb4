/*
 * Checks that a data push delivered while HomeActivity is running turns into a dialog with the
 * message's title, body and a Cancel button, and that confirming it navigates to the message's
 * target. Robolectric builds the notification service and hands it a RemoteMessage directly, so no
 * real delivery takes place. The main looper has to be drained before the dialog is looked up.
 */
package co.evrato.fancompanion.services.fcm;

import static co.evrato.fancompanion.Stubs.click;
import static co.evrato.fancompanion.Stubs.startApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.menu.MenuItemFragment;

/** A push message from the app's start: HomeActivity's notification dialog opens its target. */
@RunWith(RobolectricTestRunner.class)
public class FcmNotificationHandlerTest {

    @Test
    public void aPushMessageShowsItsDialogWhoseConfirmOpensTheTarget() throws Exception {
        HomeActivity home = startApp();
        Robolectric.buildService(FcmNotificationHandler.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                        .addData("title", "Final tonight")
                        .addData("body", "See your votes")
                        .addData("target", "/profile")
                        .build());
        // Runs whatever the handler queued on the main looper, so the dialog exists before
        // getLatestDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Final tonight", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("See your votes", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
        click(dialog.findViewById(R.id.ok));
        // The target "/profile" must end up as a MenuItemFragment in the fragment container whose
        // item type is "profile".
        MenuItemFragment opened = (MenuItemFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("profile", opened.getItem().type);
    }
}
