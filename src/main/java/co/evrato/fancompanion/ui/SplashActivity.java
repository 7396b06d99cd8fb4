/*
 * Starts the app. It points LViS at the build's host and project and sets its cache directory,
 * then requests the app settings. On success it runs on the UI thread: it stores the settings,
 * starts content tracking, clears the restart flag and opens HomeActivity with the launch extras,
 * then finishes itself. On failure it shows the reason and a retry button that sends the same
 * request again.
 */
package co.evrato.fancompanion.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import co.evrato.fancompanion.BuildConfig;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.lvis.ContentTracker;
import co.evrato.mercury.tools.PrefsTools;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.util.ResultCallback;

/**
 * The launcher: points LViS at the project's server, loads the app settings and hands over to
 * HomeActivity, passing on the launch intent's extras (a notification's target). When the
 * settings can't be loaded, the error and a retry button show.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * loadSettings and the failure callback switch between this view and the error views.
     */
    private View progress;
    private View retryButton;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progress = findViewById(R.id.progress);
        errorText = (TextView) findViewById(R.id.error_text);
        retryButton = findViewById(R.id.retry_button);
        // A retry goes back through loadSettings, which hides the error and the button again
        // before it sends the request.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSettings();
            }
        });

        // The project and cache directory are set before loadSettings is first called.
        LViS.getInstance().setProject(BuildConfig.LVIS_HOST, BuildConfig.LVIS_PROJECT);
        LViS.getInstance().setCacheDir(getCacheDir().getAbsolutePath());
        loadSettings();
    }

    private void loadSettings() {
        progress.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        // Both callbacks post their work with runOnUiThread before they touch views or start an
        // activity.
        LViS.getInstance().loadSettings(new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(final JsonObject settings) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // AppSettings is filled before ContentTracker.init and before HomeActivity
                        // starts, so both run with the loaded settings already in place.
                        AppSettings.init(settings);
                        ContentTracker.init();
                        // writeString takes a string, so the flag is stored as the text of false.
                        PrefsTools.writeString("key_need_to_restart", String.valueOf(false));
                        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                        // getExtras() is null when the launch intent carries no extras; only
                        // non-null extras are copied.
                        if (getIntent().getExtras() != null) {
                            intent.putExtras(getIntent().getExtras());
                        }
                        startActivity(intent);
                        // Finishing removes the splash screen, so Back from HomeActivity does not
                        // return to it.
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(final String reason) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        // The failure reason is put into the splash_error format string.
                        errorText.setText(getString(R.string.splash_error, reason));
                        errorText.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
