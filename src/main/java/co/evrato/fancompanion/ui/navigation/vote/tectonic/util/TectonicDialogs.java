/*
 * Builds and shows the voting, poll, error and message dialogs through one shared AlertDialog held
 * by a single static instance bound to the latest Activity. getInstance reloads the banner URLs
 * from app setup, prefetches their images and rebinds the instance to the caller's Activity. Each
 * show method records a DialogType, inflates or builds its view, wires the banner image and click,
 * and hands the view to showDialogView, which dismisses any earlier dialog and creates the new one
 * on the UI thread. Confirmed-type views close themselves after three seconds through a posted
 * runnable that each new dialog cancels. Confirm/cancel views stay open until a button closes
 * them.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.Contestant;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.fancompanion.ui.navigation.shop.utils.Utils;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.sybenor.android.sdk.TectonicException;

public class TectonicDialogs {

    /**
     * Log tag passed to MLog.
     */
    public static final String TAG = TectonicDialogs.class.getSimpleName();

    /**
     * Context for every dialog and the thread target for runOnUiThread. getInstance replaces it on
     * each call, so new dialogs attach to the most recent caller.
     */
    public Activity activity;
    /**
     * The one dialog currently held. Every show method except showGeoBlockingError replaces it,
     * and closeDialog, isShowing, dismissRunnable and the button listeners act on whichever dialog
     * was stored last.
     */
    public AlertDialog alertDialog;

    /**
     * Shared instance, static so the dialog state and the banner fields outlive any single screen.
     */
    public static TectonicDialogs instance;
    /**
     * Voting banner image URL, click URL and click target, filled by preloadBanners and read by
     * the confirm-type dialogs. A target of "internal" opens the link inside the app; any other
     * value opens it externally.
     */
    public static String votingBanner, votingBannerClick, votingBannerTarget;
    /**
     * Thanks banner set, read by the confirmed-type dialogs. preloadBanners fills it from the same
     * setup strings as the voting set.
     */
    public static String thanksBanner, thanksBannerClick, thanksBannerTarget;
    /**
     * Kind of dialog shown last. Every show method sets it first, and getCurrentDialogType reports
     * it.
     */
    public DialogType dialogType = DialogType.COMMON;
    /**
     * Bound to the Looper of the thread that constructs the instance. It runs dismissRunnable for
     * auto-closing dialogs.
     */
    public Handler handler = new Handler();

    public TectonicDialogs(Activity activity) {
        this.activity = activity;

    }

    /**
     * Picks which setup keys supply the banner. The age_gate_ keys are used only when the age gate
     * is enabled in setup, the theme supports it and the user is not yet verified. In every other
     * case the plain keys apply. The chosen URLs go into both the voting and the thanks fields.
     */
    public static void preloadBanners(Context context) {

        String banner, bannerClick, bannerTarget;
        if (AppSettings.getBoolean("age_gate_enabled") && context.getResources().getBoolean(R.bool.theme_functionality_age_gate_supported_func)) {
            boolean ageVerified = PrefsTools.readBoolean("age_gate_verified");
            if (ageVerified) {
                banner = AppSettings.getString("ad_voting_popup_medium_banner");
                bannerClick = AppSettings.getString("ad_voting_popup_medium_click");
                bannerTarget = AppSettings.getString("ad_voting_popup_medium_target");
            } else {
                banner = AppSettings.getString("age_gate_ad_voting_popup_medium_banner");
                bannerClick = AppSettings.getString("age_gate_ad_voting_popup_medium_click");
                bannerTarget = AppSettings.getString("age_gate_ad_voting_popup_medium_target");
            }
        } else {
            banner = AppSettings.getString("ad_voting_popup_medium_banner");
            bannerClick = AppSettings.getString("ad_voting_popup_medium_click");
            bannerTarget = AppSettings.getString("ad_voting_popup_medium_target");
        }


        votingBanner = banner;
        votingBannerClick = bannerClick;
        votingBannerTarget = bannerTarget;
        // An empty or null URL skips the prefetch, and setBannerImage later skips loading it the
        // same way. Fetching now fills Picasso's cache so the dialog banner can appear without
        // waiting for the network.
        if (!TextUtils.isEmpty(votingBanner)) {
            Picasso.with(context)
                    .load(UrlTools.fixUrl(votingBanner))
                    .fetch();
        }

        thanksBanner = banner;
        thanksBannerClick = bannerClick;
        thanksBannerTarget = bannerTarget;
        if (!TextUtils.isEmpty(thanksBanner)) {
            Picasso.with(context)
                    .load(UrlTools.fixUrl(thanksBanner))
                    .fetch();
        }

    }

    /**
     * Runs preloadBanners on every call, so the banner follows the current age-gate state. The
     * first call creates the instance. Later calls only swap its Activity, keeping alertDialog,
     * dialogType and any pending auto-dismiss.
     */
    public static TectonicDialogs getInstance(Activity activity) {
        preloadBanners(activity);
        if (instance == null) {
            instance = new TectonicDialogs(activity);
        } else {
            instance.activity = activity;
        }

        return instance;
    }

    /**
     * Loads the text stored under listKey, replaces every occurrence of the placeholder with the
     * number and renders the result as HTML. For example, "Get {votes} free votes" with "{votes}"
     * and 3 gives "Get 3 free votes". Text without the placeholder is used unchanged.
     */
    public final Spanned formatVotesText(String listKey, String format, int votes) {
        String str = AppSettings.getString(listKey);
        str = str.contains(format) ? str.replace(format, String.valueOf(votes)) : str;

        return  Utils.fromHtml(str);
    }

    /**
     * The dismissal is posted to the UI thread, and a failure there is reported to Crashlytics
     * instead of being thrown. Without an Activity, nothing happens.
     */
    public void closeDialog() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                try {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            });
        }
    }

    /**
     * Falls back to COMMON if the field has been set to null.
     */
    public DialogType getCurrentDialogType() {
        if (dialogType == null) {
            return DialogType.COMMON;
        }
        return dialogType;
    }

    /**
     * False before any dialog has been stored.
     */
    public boolean isShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }

    /**
     * Posted by showDialogView for auto-closing dialogs. When it runs, it dismisses whatever
     * dialog alertDialog holds at that moment.
     */
    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    };

    /**
     * Replaces the current dialog with a non-cancelable one whose whole content is view. It uses
     * the dialog animation style over a transparent window, so the layout draws its own
     * background. With autoDismiss set, the dialog closes itself 3000 ms after it is shown.
     */
    public final void showDialogView(final View view, boolean autoDismiss) {
        // Kill previous dialog if it exists
        if (alertDialog != null) {
            alertDialog.dismiss();
            // Removing the pending auto-dismiss stops an earlier dialog's timer from closing the
            // new dialog early.
            handler.removeCallbacks(dismissRunnable);
        }
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setView(view);
            // alertDialog is assigned inside the posted block, so it changes only once the UI
            // thread runs the block.
            alertDialog = builder.create();
            // Dialog animation and transparent window background
            if (alertDialog.getWindow() != null && alertDialog.getWindow().getAttributes() != null) {
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }

            alertDialog.show();
            // The width is adjusted after show(), once the dialog window exists.
            GlobalHelper.fixDialogWidth(activity, alertDialog);
            if (autoDismiss) {
                handler.postDelayed(dismissRunnable, 3000);
            }
        });
    }

    /**
     * Shows a themed title-and-message dialog with a single OK button. Because it is not
     * cancelable, back presses do nothing; only OK, closeDialog or a newer dialog closes it.
     */
    public final void showSimpleDialog(String title, String msg) {
        dialogType = DialogType.COMMON;
        MLog.d(TAG, "e instanceof TectonicException");
        // Kill previous dialog if it exists
        if (alertDialog != null) {
            alertDialog.dismiss();
            handler.removeCallbacks(dismissRunnable);
        }
        MLog.d(TAG, "mContext null = " + (activity == null));
        activity.runOnUiThread(() -> {
            AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.SimpleDialogTheme);
            b.setTitle(title);
            b.setMessage(msg);
            b.setCancelable(false);
            b.setPositiveButton(R.string.theme_localizable_ok_string, (dialog, id) -> {
                dialog.cancel();
            });
            alertDialog = b.create();

            MLog.d(TAG, "mDialog.show()");
            alertDialog.show();
        });
    }

    /**
     * Fills the confirmed layout: firstText goes to votes_left, secondText to value, thirdText to
     * the text view, and iconResId sets the icon, with the first three rendered as HTML. The
     * banner uses the thanks set, and a click on it is tracked as "Thanks For Vote". The dialog
     * closes itself after three seconds.
     */
    public final void showVoteConfirmedView(String firstText, String secondText, String thirdText, int iconResId) {
        dialogType = DialogType.VOTING;
        @SuppressLint("InflateParams") View view = View.inflate(activity, R.layout.dialog_tectonic_vote_confirmed, null);
        ImageView bannerHolder = view.findViewById(R.id.popup_banner);
        TectonicUtil.setBannerImage(activity, bannerHolder, thanksBanner);
        TectonicUtil.setBannerClick(activity, bannerHolder, thanksBannerClick, thanksBannerTarget, Analytics.Action.CLICK,
                "Thanks For Vote");

        TextView votesLeftTextView = view.findViewById(R.id.votes_left);
        votesLeftTextView.setText(Utils.fromHtml(firstText));

        TextView freeTextView = view.findViewById(R.id.value);
        freeTextView.setText(Utils.fromHtml(secondText));

        AppCompatImageView ivTectonicConfirmationPopUpIcon = view.findViewById(R.id.iv_tectonic_confirmation_pop_up_icon);
        ivTectonicConfirmationPopUpIcon.setImageResource(iconResId);

        TextView title = view.findViewById(com.itv.doi.R.id.text);
        title.setText(Utils.fromHtml(thirdText));
        showDialogView(view, true);
    }

    /**
     * Delegates to the three-argument overload with no listener.
     */
    public void showError(final Exception e, int mDevicesPerAccount) {
        dialogType = DialogType.COMMON;
        MLog.d(TAG, "showError(final Exception e, int mDevicesPerAccount)");
        showError(e, mDevicesPerAccount, null);
    }

    /**
     * Shows an error dialog whose Close button kills the app's own process. It is built and shown
     * on the calling thread and never stored in alertDialog, so closeDialog and isShowing do not
     * see it.
     */
    public void showGeoBlockingError() {
        dialogType = DialogType.COMMON;
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(R.string.theme_localizable_error_string);
        b.setMessage(Utils.fromHtml(AppSettings.getString("ad_voting_error_geo_location_details")));
        b.setPositiveButton(R.string.theme_localizable_close_string, (dialog, id) -> {
            android.os.Process.killProcess(android.os.Process.myPid());
        });
        b.create().show();
    }

    /**
     * Same shape as showSimpleDialog, but uses the DialogTheme style and a fixed title. Exceptions
     * while building or showing are printed rather than rethrown.
     */
    public void showLiveMessage(String msg) {
        dialogType = DialogType.COMMON;
        // Kill previous dialog if it exists
        if (alertDialog != null) {
            alertDialog.dismiss();
            handler.removeCallbacks(dismissRunnable);
        }
        if (activity != null) {
            activity.runOnUiThread(() -> {
                try {
                    AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.DialogTheme);
                    b.setTitle("Dancing on Ice");
                    b.setMessage(msg);
                    b.setCancelable(false);
                    b.setPositiveButton(R.string.theme_localizable_ok_string, (dialog, id) -> {
                        dialog.cancel();
                    });
                    alertDialog = b.create();

                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Poll version of the confirm layout. The name is rendered as HTML. For the button pressed,
     * its optional listener runs first and then the dialog is cancelled. The dialog has no
     * auto-dismiss.
     */
    @SuppressLint("DefaultLocale")
    public void showPollConfirmDialog(final String name, final View.OnClickListener CONFIRM_LISTENER, final View.OnClickListener CANCEL_LISTENER) {
        dialogType = DialogType.POLL;
        @SuppressLint("InflateParams") View view = View.inflate(activity, R.layout.dialog_tectonic_vote_confirm, null);

        ImageView bannerHolder = view.findViewById(R.id.popup_banner);
        TectonicUtil.setBannerImage(activity, bannerHolder, votingBanner);
        TectonicUtil.setBannerClick(activity, bannerHolder, votingBannerClick, votingBannerTarget, Analytics.Action.CLICK,
                "Medium Banner");

        TextView title = view.findViewById(com.itv.doi.R.id.title);
        title.setText(Utils.fromHtml(AppSettings.getString("ad_voting_confirmation_dialog_vote_for")));

        TextView text = view.findViewById(com.itv.doi.R.id.text);
        text.setText(Utils.fromHtml(name));

        AppCompatButton cancel = view.findViewById(com.itv.doi.R.id.cancel);
        cancel.setText(Utils.fromHtml(AppSettings.getString("text_vote_cancel_button")));
        cancel.setOnClickListener(view1 -> {
            if (CANCEL_LISTENER != null) {
                CANCEL_LISTENER.onClick(view1);
            }
            alertDialog.cancel();
        });

        AppCompatButton confirm = view.findViewById(R.id.confirm);
        confirm.setText(Utils.fromHtml(AppSettings.getString("text_vote_confirm_button")));
        confirm.setOnClickListener(view12 -> {
            if (CONFIRM_LISTENER != null) {
                CONFIRM_LISTENER.onClick(view12);
            }
            alertDialog.cancel();
        });

        showDialogView(view, false);
    }

    /**
     * Shows the confirmed layout for a poll: the voted text and the contestant name, leaving the
     * icon and the third text view as inflated. The dialog closes itself after three seconds.
     */
    @SuppressLint("DefaultLocale")
    public void showPollConfirmedDialog(String contestantName) {
        dialogType = DialogType.POLL;
        MLog.d(TAG, "showPollConfirmedDialog " + contestantName);
        @SuppressLint("InflateParams") View rootView = View.inflate(activity, R.layout.dialog_tectonic_vote_confirmed, null);
        ImageView bannerHolder = rootView.findViewById(R.id.popup_banner);
        TectonicUtil.setBannerImage(activity, bannerHolder, thanksBanner);
        TectonicUtil.setBannerClick(activity, bannerHolder, thanksBannerClick, thanksBannerTarget, Analytics.Action.CLICK,
                "Thanks For Vote");

        TextView votesLeft = rootView.findViewById(R.id.votes_left);
        votesLeft.setText(Utils.fromHtml(AppSettings.getString("ad_polling_confirmation_dialog_voted")));

        TextView votes = rootView.findViewById(R.id.value);
        votes.setText(Utils.fromHtml(contestantName));

        showDialogView(rootView, true);
    }

    /**
     * The contestant name goes in as plain text, not HTML. Cancel only closes the dialog, while
     * confirm runs the listener and then closes it.
     */
    @SuppressLint("DefaultLocale")
    public void showVoteConfirmDialog(final Contestant contestant, final View.OnClickListener CONFIRM_LISTENER) {
        dialogType = DialogType.VOTING;
        @SuppressLint("InflateParams") View view = View.inflate(activity, R.layout.dialog_tectonic_vote_confirm, null);

        ImageView bannerHolder = view.findViewById(R.id.popup_banner);
        TectonicUtil.setBannerImage(activity, bannerHolder, votingBanner);
        TectonicUtil.setBannerClick(activity, bannerHolder, votingBannerClick, votingBannerTarget, Analytics.Action.CLICK,
                "Medium Banner");

        TextView title = view.findViewById(com.itv.doi.R.id.title);
        title.setText(Utils.fromHtml(AppSettings.getString("ad_voting_confirmation_dialog_vote_for")));

        TextView text = view.findViewById(com.itv.doi.R.id.text);
        text.setText(contestant.name);

        AppCompatButton cancel = view.findViewById(com.itv.doi.R.id.cancel);
        cancel.setText(Utils.fromHtml(AppSettings.getString("text_vote_cancel_button")));
        cancel.setOnClickListener(view2 -> alertDialog.cancel());

        AppCompatButton confirm = view.findViewById(R.id.confirm);
        confirm.setText(Utils.fromHtml(AppSettings.getString("text_vote_confirm_button")));
        confirm.setOnClickListener(view22 -> {
            if (CONFIRM_LISTENER != null) {
                CONFIRM_LISTENER.onClick(view22);
            }
            alertDialog.cancel();
        });

        showDialogView(view, false);
    }

    /**
     * Builds the votes-left line by replacing "{votes}", so "{votes} votes left" with 4 becomes "4
     * votes left". That line is passed as the third text, with the contestant name as the second.
     */
    @SuppressLint("DefaultLocale")
    public void showVoteConfirmedDialog(int votesLeft, Contestant contestant, int iconResId) {
        dialogType = DialogType.VOTING;
        String str = AppSettings.getString("ad_voting_confirmation_dialog_votes_left");
        str = str.contains("{votes}") ? str.replace("{votes}", String.valueOf(votesLeft)) : str;

        showVoteConfirmedView(AppSettings.getString("ad_voting_confirmation_dialog_voted"), contestant.name, str, iconResId);
    }

    /**
     * Reuses the confirm layout for unlocking free votes: an unlock title, a body filled by
     * formatVotesText with freeVotes and shown at the unlock text size, and the unlock icon.
     */
    @SuppressLint("DefaultLocale")
    public void showVotesUnlockDialog(int freeVotes, final View.OnClickListener CONFIRM_LISTENER) {
        dialogType = DialogType.VOTING;
        @SuppressLint("InflateParams") View view = View.inflate(activity, R.layout.dialog_tectonic_vote_confirm, null);

        ImageView bannerHolder = view.findViewById(R.id.popup_banner);
        TectonicUtil.setBannerImage(activity, bannerHolder, votingBanner);
        TectonicUtil.setBannerClick(activity, bannerHolder, votingBannerClick, votingBannerTarget, Analytics.Action.CLICK,
                "Medium Banner");

        final TextView message = view.findViewById(com.itv.doi.R.id.title);
        message.setText(Utils.fromHtml(AppSettings.getString("ad_voting_leaderboard_dialog_unlock")));

        final TextView text = view.findViewById(com.itv.doi.R.id.text);
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.tectonic_dialog_title_text_unlock_size));
        text.setText(formatVotesText("ad_voting_leaderboard_dialog_free_votes", "{votes}", freeVotes));

        AppCompatImageView ivTectonicConfirmationPopUpIcon = view.findViewById(R.id.iv_tectonic_confirmation_pop_up_icon);
        ivTectonicConfirmationPopUpIcon.setImageResource(R.drawable.theme_tectonic_vote_open_unlock_pop_up_icon);

        AppCompatButton cancel = view.findViewById(com.itv.doi.R.id.cancel);
        cancel.setText(Utils.fromHtml(AppSettings.getString("text_vote_cancel_button")));
        cancel.setOnClickListener(view2 -> alertDialog.cancel());

        AppCompatButton confirm = view.findViewById(R.id.confirm);
        confirm.setText(Utils.fromHtml(AppSettings.getString("text_vote_confirm_button")));
        confirm.setOnClickListener(view22 -> {
            if (CONFIRM_LISTENER != null) {
                CONFIRM_LISTENER.onClick(view22);
            }
            alertDialog.cancel();
        });

        showDialogView(view, false);
    }

    /**
     * Uses the same "{votes}" replacement as showVoteConfirmedDialog, but passes an empty first
     * text, the unlocked title as the second text and the unlock thanks icon.
     */
    @SuppressLint("DefaultLocale")
    public void showVotesUnlockedDialog(int votesLeft) {
        dialogType = DialogType.VOTING;
        String str = AppSettings.getString("ad_voting_leaderboard_votes_unlocked_text");
        str = str.contains("{votes}") ? str.replace("{votes}", String.valueOf(votesLeft)) : str;

        showVoteConfirmedView("", AppSettings.getString("ad_voting_leaderboard_votes_unlocked_title"), str, R.drawable.theme_tectonic_vote_open_unlock_thanks_pop_up_icon);
    }

    /**
     * Callback that showError runs just before it shows the dialog for a TectonicException.
     */
    public interface OnErrorDialogAction {
        void onErrorDialogAction();
    }

    public enum DialogType {VOTING, POLL, COMMON}

    /**
     * For a TectonicException, the system error title and general details are the defaults. Each
     * listed error code swaps in its own details key, and some also swap the title; unlisted codes
     * keep the defaults. Any other exception, including null, shows a toast instead: the generic
     * error string plus the exception message when there is one.
     */
    public void showError(final Exception e, int mDevicesPerAccount, final OnErrorDialogAction pollVotedListener) {
        dialogType = DialogType.COMMON;
        MLog.d(TAG, "showError(final Exception e, int mDevicesPerAccount, final OnErrorDialogAction pollVotedListener)");

        if (e instanceof TectonicException) {
            MLog.d(TAG, "e instanceof TectonicException");
            int errorCode = ((TectonicException) e).getErrorCode();

            Spanned title = Utils.fromHtml(AppSettings.getString("ad_voting_system_error_title"));
            Spanned description = Utils.fromHtml(AppSettings.getString("ad_voting_general_error_details"));

            if (errorCode == 406) {
                title = Utils.fromHtml(AppSettings.getString("ad_voting_vote_closed_title"));
                description = Utils.fromHtml(AppSettings.getString("ad_voting_vote_closed_details"));
            } else if (errorCode == 110) {
                description = Utils.fromHtml(AppSettings.getString("ad_voting_error_device_limit_details"));
            } else if (errorCode == 515) {
                title = Utils.fromHtml(AppSettings.getString("ad_voting_error_register_title"));
                description = Utils.fromHtml(AppSettings.getString("ad_voting_error_register_details"));
            } else if (errorCode == 402) {
                title = Utils.fromHtml(AppSettings.getString("ad_voting_error_device_limit_store_title"));
                // This case fills a format string with mDevicesPerAccount through String.format,
                // so a template containing "%d" with 5 shows "5" in its place.
                description = Utils.fromHtml(String.format(AppSettings.getString("ad_voting_error_device_limit_store_details_android"), mDevicesPerAccount));
            } else if (errorCode == 404) {
                description = Utils.fromHtml(AppSettings.getString("ad_voting_error_already_voted_details"));
            } else if (errorCode == 503) {
                description = Utils.fromHtml(AppSettings.getString("ad_voting_error_multiple_api_calls_503"));
            } else if (errorCode == 504) {
                description = Utils.fromHtml(AppSettings.getString("ad_voting_error_high_demand_504"));
            }

            if (pollVotedListener != null) {
                pollVotedListener.onErrorDialogAction();
            }

            // toString drops the spans produced by Utils.fromHtml, so the dialog shows plain text.
            showSimpleDialog(title.toString(), description.toString());
        } else {
            String str = activity.getString(R.string.theme_localizable_generic_error_string);
            PopupTools.showToast(activity, str + ((e != null) ? "\n" + e.getMessage() : ""));
        }
    }
}
