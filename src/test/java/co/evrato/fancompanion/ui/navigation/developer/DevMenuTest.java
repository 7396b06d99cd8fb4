/*
 * Opens the developer menu on HomeActivity through its tap listener and PIN dialog. A wrong PIN
 * leaves the menu closed. The accepted PIN opens it and shows the back button, and ticking the
 * first topic box subscribes "news". Closing the menu then reports through the close listener that
 * the subscriptions changed.
 */
package co.evrato.fancompanion.ui.navigation.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.Stubs;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.topics.TopicsHelper;

/** The developer menu over HomeActivity: ten quick taps ask for the PIN; its topics' boxes subscribe. */
@RunWith(RobolectricTestRunner.class)
public class DevMenuTest {

    @Test
    public void onlyThePinOpensTheTopicsWhoseBoxesSubscribe() throws Exception {
        HomeActivity home = Stubs.startApp();
        TopicsHelper topics = RMApplication.daggerComponentFactory.provideCoreComponent().getTopicsHelper();
        DevMenuHelper helper = new DevMenuHelper(home, home.getSupportFragmentManager(), topics);
        boolean[] unchanged = {true};
        // The close listener receives whether the topics stayed the same; the array lets the
        // lambda keep that value.
        helper.setOnCloseListener(same -> unchanged[0] = same);

        // 1234 is rejected and 1111111 is accepted, so the menu opens only after the second
        // attempt.
        enterPin(helper, "1234");
        assertFalse(helper.isDevMenuOpen());
        enterPin(helper, "1111111");
        assertTrue(helper.isDevMenuOpen());
        assertEquals(View.VISIBLE, home.findViewById(R.id.back_button).getVisibility());

        View menu = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        LinearLayout rows = menu.findViewById(R.id.linear_layout_body_section);
        // Three topic rows; ticking the first one must add "news" to the manager's subscriptions.
        assertEquals(3, rows.getChildCount());
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.check_box_state)).setChecked(true);
        assertTrue(topics.getSubscriptionManager().getSubscriptionsList().contains("news"));
        // closeDevMenu returns true when it closed an open menu, and the listener then reports
        // false for unchanged.
        assertTrue(helper.closeDevMenu());
        assertFalse(unchanged[0]);
    }

    private static void enterPin(DevMenuHelper helper, String pin) {
        // Ten taps in a row, each with a null view, are what bring up the PIN dialog.
        for (int i = 0; i < 10; i++) {
        helper.getDevMenuTapListener().onClick(null);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dev_menu)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so whatever the positive button queued has run before the caller
        // checks isDevMenuOpen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
