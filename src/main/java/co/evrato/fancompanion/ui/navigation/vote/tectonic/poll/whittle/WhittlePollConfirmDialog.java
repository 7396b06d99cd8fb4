/*
 * Shows a non-cancelable confirmation dialog that lists the already-paired contestant names, one
 * row per map entry, above an advertising banner, and closes itself three seconds after it is
 * created. Callers must set the names map, and the dismiss listener if they want one, before
 * show(). The first show() runs onCreate, which reads the map straight away to build the rows.
 * show() then widens the window to 90% of the screen and clears its background. dismiss() notifies
 * the listener before closing, whether the timer or a caller triggers it.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.util.ImageActionHelper;
import co.evrato.mercury.views.AspectRatioImageView;

import java.util.LinkedHashMap;
import java.util.Map;

public class WhittlePollConfirmDialog extends Dialog {

    public Context context;
    /**
     * The map's iteration order sets the row order. It must be assigned before onCreate, or
     * iterating it in populateContestants throws a NullPointerException.
     */
    public LinkedHashMap<String, String> alreadyPairedContestants;
    public AdvertisingDelegate advertisingDelegate;
    public LinearLayout contestantsContainer;

    public AspectRatioImageView bannerImage;
    public ImageActionHelper imageActionHelper;

    public DialogDismissListener dismissListener;

    public WhittlePollConfirmDialog(@NonNull Context context,
            @NonNull AdvertisingDelegate advertisingDelegate) {
        super(context);
        this.context = context;
        this.advertisingDelegate = advertisingDelegate;
    }

    /**
     * Reads the banner image, click path and target from AppSettings keys. It uses the
     * age_gate-prefixed keys when the delegate reports the user is not of legal age. It needs
     * imageActionHelper and bannerImage, which onCreate assigns before calling
     * populateContestants.
     */
    public final void loadAdBanner() {
        String imagePath;
        String clickPath;
        String target;
        if (advertisingDelegate.isUserLegalAge()) {
            imagePath = AppSettings.getString("ad_voting_popup_medium_banner");
            clickPath = AppSettings.getString("ad_voting_popup_medium_click");
            target = AppSettings.getString("ad_voting_popup_medium_target");
        } else {
            imagePath = AppSettings.getString("age_gate_ad_voting_popup_medium_banner");
            clickPath = AppSettings.getString("age_gate_ad_voting_popup_medium_click");
            target = AppSettings.getString("age_gate_ad_voting_popup_medium_target");
        }

        imageActionHelper.setBannerImage(bannerImage, imagePath);
        imageActionHelper.setBannerClick(
                bannerImage, clickPath, target,
                Analytics.Action.AD_CLICK_REGISTER,
                "Medium banner");
    }

    public final void adjustWindowSize() {
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        final Window window = this.getWindow();
        // There is nothing to resize without a window, so the method quietly does nothing.
        if (window == null) {
            return;
        }

        // Copying the current attributes first keeps everything else about the window and changes
        // only its width and height.
        lp.copyFrom(window.getAttributes());
        // The cast truncates; for example, a 1080-pixel-wide display gives a 972-pixel dialog.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }

    public final void setContestantName(TextView textView, String name) {
        textView.setText(name);
    }

    public final void populateContestants() {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // One params object is shared by every row, so each row gets the same margin_16 gap below
        // it.
        params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_16);

        for (final Map.Entry<String, String> entry : alreadyPairedContestants.entrySet()) {
            String firstContestant = entry.getKey();
            String secondContestant = entry.getValue();
            // The row is inflated with no parent, so its layout comes from the params passed to
            // addView.
            View view = View.inflate(context, R.layout.view_pair_contestant, null);

            TextView contestantsNameTextView = view.findViewById(R.id.firstPairedContestantName);
            setContestantName(contestantsNameTextView, firstContestant);

            contestantsNameTextView = view.findViewById(R.id.secondPairedContestantName);
            setContestantName(contestantsNameTextView, secondContestant);

            contestantsContainer.addView(view, params);
            contestantsContainer.requestLayout();
        }
        // The banner loads once, after all rows are added.
        loadAdBanner();
    }

    @Override
    public void dismiss() {
        // The listener fires before the dialog closes, for both the automatic timeout and any
        // explicit dismiss call.
        if (dismissListener != null) {
            dismissListener.onDialogDismissed();
        }

        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close the dialog; only dismiss() does.
        setCancelable(false);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tectonic_poll_whittle_confirm);
        contestantsContainer = findViewById(R.id.contestantsNamesContainer);
        bannerImage = findViewById(R.id.popup_banner);

        imageActionHelper = new ImageActionHelper(context);
        populateContestants();

        // A Handler made with no argument uses the current thread's looper, here the one running
        // onCreate. The runnable calls dismiss() 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 3000);
    }

    public void setDialogDismissListener(DialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setNamesOfAlreadyPairedContestants(
            LinkedHashMap<String, String> alreadyPairedContestants) {
        this.alreadyPairedContestants = alreadyPairedContestants;
    }

    @Override
    public void show() {
        // Resizing comes after super.show(), which creates the dialog on first use.
        super.show();
        adjustWindowSize();
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(this.context, android.R.color.transparent)));
        }
    }

    public interface DialogDismissListener {
        void onDialogDismissed();
    }
}
