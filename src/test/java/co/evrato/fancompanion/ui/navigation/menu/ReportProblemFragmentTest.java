package co.evrato.fancompanion.ui.navigation.menu;

import static co.evrato.fancompanion.Stubs.TECTONIC;
import static co.evrato.fancompanion.Stubs.control;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybenor.android.sdk.TecServiceHost;
import com.sybenor.android.sdk.TectonicLogManager;
import com.sybenor.android.sdk.TectonicSDKBridge;
import com.sybenor.android.sdk.event.TectonicConnectionEvent;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;

/** The problem report form against the S3 and Tectonic replacements (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class ReportProblemFragmentTest {
    private AppCompatActivity activity;
    private ReportProblemFragment fragment;
    private volatile boolean connected;

    @Before
    public void setUp() throws Exception {
        JsonObject project = new JsonParser().parse(new FileReader("stubs/lvis/project.json")).getAsJsonObject();
        AppSettings.init(project.getAsJsonObject("settings"));
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.container);
        activity.setContentView(container);
        fragment = new ReportProblemFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
    }

    private void submit(String email) {
        fill(R.id.name_text, "Alex");
        fill(R.id.email_text, email);
        fill(R.id.phone_text, "07700900123");
        fill(R.id.question_text, "My vote was not counted");
        fragment.getView().findViewById(R.id.button_submit).performClick();
    }

    private void fill(int id, String text) {
        ((TextView) fragment.getView().findViewById(id)).setText(text);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void refusesEmptyFieldsThenABadEmail() {
        submit("");
        assertEquals("Please fill in every field.", dialogText());

        submit("alex@");
        assertEquals(activity.getString(R.string.incorrect_email), dialogText());
        assertNull(shadowOf(activity.getApplication()).peekNextStartedService());
    }

    @Subscribe
    public void onConnection(TectonicConnectionEvent event) {
        connected = event.isConnected();
    }

    @Test
    public void anAcceptedReportUploadsTheVoteLogAndSendsTheQuestion() throws Exception {
        control(TECTONIC, "reset", "{}");
        TecServiceHost host = new TecServiceHost();
        TectonicSDKBridge sdk = TectonicSDKBridge.getInstance(activity);
        try {
            sdk.attach(this);
            host.await("the SDK's connection", 20000, () -> connected);
            TectonicLogManager.getInstance().logEntry(TectonicLogManager.EVENT.VOTE_SENT, null, 12);
            submit("alex@example.com");
            host.await("the answer", 20000, () -> ShadowToast.getLatestToast() != null);
        } finally {
            sdk.detach(this);
            host.close();
        }

        assertEquals(activity.getString(R.string.report_sent_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) fragment.getView().findViewById(R.id.email_text)).getText().toString());
        JSONObject question = new JSONObject(control(TECTONIC, "counts", "{}")).getJSONArray("questions").getJSONObject(0);
        assertEquals("My vote was not counted", question.getString("question"));
        String logfile = question.getString("logfile");
        assertTrue(logfile, logfile.startsWith("https://localhost:8457/fc-problem-reports/android/"));
        try (InputStream in = new URL(logfile).openStream()) {
            assertEquals(TectonicLogManager.getInstance().getLogs().toString(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
