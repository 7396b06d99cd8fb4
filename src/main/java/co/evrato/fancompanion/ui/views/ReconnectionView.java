/*
 * Shows a reconnection label inside this frame: it fades the label in, counts down whole seconds
 * in styled text, switches to a retrying message once the count runs out, and fades out on close.
 * The show and close methods and the countdown task share one Handler and the remainingSeconds
 * counter. Each public call first clears everything pending on that Handler, so only the latest
 * show or close takes effect and a new show restarts the count.
 */
package co.evrato.fancompanion.ui.views;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.AnimationTools;

public class ReconnectionView extends FrameLayout{
    private static final String TAG = ReconnectionView.class.getSimpleName();

    private View labelView;
    private TextView countdownView;

    private String countdownLabel;
    private String template;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that built the
     * view.
     */
    private Handler handler = new Handler();
    private long remainingSeconds = 0;

    public ReconnectionView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ReconnectionView(@NonNull Context context,
            @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReconnectionView(@NonNull Context context,
            @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The label is inflated without a root and then added as this frame's child. findViewById
        // below searches this view's children, so it only finds the countdown text after addView.
        labelView = inflate(getContext(), R.layout.view_reconnection_label, null);
        addView(labelView);
        countdownView = findViewById(R.id.reconnection_countdown);

        countdownLabel = AppSettings.getString("theme_localizable_reconnection_countdown_string");
        int color = ContextCompat.getColor(getContext(), R.color.theme_global_connection_retrying_bar_text_secondary_colour);
        // Masking with 0xffffff drops the alpha byte, so opaque red 0xFFFF0000 becomes "ff0000"
        // for the font tag.
        String hexColor = Integer.toHexString(color & 0xffffff);
        // countdownLabel becomes an HTML fragment and a format string. It receives
        // remainingSeconds as its argument, and the result is passed into template.
        countdownLabel = "<font color=#"+hexColor+">"+ countdownLabel +"</font>";
        template = AppSettings.getString("theme_localizable_reconnection_template_string");
    }

    public void show(long countdownMillis) {
        MLog.d(TAG, "show countdownMillis="+countdownMillis);

        // Integer division truncates: 4500 ms gives 4, so the text shows 4, 3, 2, 1, 0 and then
        // the retrying string.
        remainingSeconds = countdownMillis/1000;
        // Drops a pending countdown tick or a pending hide from close, so an earlier countdown
        // cannot keep running alongside this one.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MLog.d(TAG, "show post");
                AnimationTools.changeVisibilityWithAlpha(labelView, true);
                // Posted rather than run directly, so the first tick runs on the next loop pass
                // after the fade-in starts.
                handler.post(countdownTask);
            }
        });

    }

    public void close() {
        MLog.d(TAG, "close");
        // Stops the countdown before hiding, so no further tick rewrites the text.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MLog.d(TAG, "hideReconnectionLabel post");
                AnimationTools.changeVisibilityWithAlpha(labelView, false);
            }
        }, 100);

    }

    // Updates the countdown text once a second until it runs out, then shows the retrying text.
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Zero is still shown. After showing 0 the counter drops to -1, the next tick writes
            // the retrying text, and it does not repost, which ends the loop.
            if (remainingSeconds >= 0) {
                // Html.fromHtml turns the font tag from initViews into coloured spans.
                countdownView.setText(Html.fromHtml(String.format(template, String.format(countdownLabel, remainingSeconds))));
                handler.postDelayed(countdownTask, 1000);
            } else {
                countdownView.setText(AppSettings.getString("theme_localizable_retrying_string"));
            }
            // Runs in both branches. It goes negative only once past -1, because the else branch
            // schedules nothing.
            remainingSeconds--;
        }
    };
}
