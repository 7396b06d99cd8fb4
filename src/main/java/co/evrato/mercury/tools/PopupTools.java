/*
 * Shows modal alert dialogs and a shared toast. The two shorter showDialog overloads only fill in
 * nulls, first for the negative button and then for the title, and delegate to the eight-argument
 * form, which builds, shows and returns the dialog. showToast keeps one Toast in a static field
 * and reuses it for every later message.
 */
package co.evrato.mercury.tools;

import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class PopupTools {

    private static Toast toast;

    /**
     * Single-button form: it passes null negative text, so no negative button is added.
     */
    public static AlertDialog showDialog(Context c,
                                         @StyleRes int theme,
                                         String text,
                                         String buttonText,
                                         final View.OnClickListener positiveButtonClickListener) {
        return showDialog(c,
                theme,
                text,
                null,
                null,
                buttonText,
                positiveButtonClickListener);
    }

    /**
     * Two-button form without a title; the null title is then skipped by the empty check.
     */
    public static AlertDialog showDialog(Context c,
                                         @StyleRes int theme,
                                         String text,
                                         String negativeButtonText,
                                         final View.OnClickListener negativeButtonClickListener,
                                         String buttonText,
                                         final View.OnClickListener positiveButtonClickListener) {
        return showDialog(c,
                theme,
                null,
                text,
                negativeButtonText,
                negativeButtonClickListener,
                buttonText,
                positiveButtonClickListener);
    }

    public static AlertDialog showDialog(Context c,
                                         @StyleRes int theme,
                                         String title,
                                         String text,
                                         String negativeButtonText,
                                         final View.OnClickListener negativeButtonClickListener,
                                         String positiveButtonText,
                                         final View.OnClickListener positiveButtonClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c,
                theme);

        // TextUtils.isEmpty treats null and "" alike, so either one leaves the dialog without a
        // title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // Not cancelable, so back presses and outside touches do not close the dialog; only a
        // button does.
        builder.setMessage(text)
                .setCancelable(false);
        // Only the text decides whether the negative button exists. A null listener still gives a
        // button that just closes the dialog.
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (negativeButtonClickListener != null) {
                        // Listeners receive null as their View argument, so they must not use it.
                        negativeButtonClickListener.onClick(null);
                    }
                }
            });
        }
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Both buttons cancel the dialog before calling their listener, so the listener
                // runs after the dismissal has been requested.
                dialog.cancel();
                if (positiveButtonClickListener != null) {
                    positiveButtonClickListener.onClick(null);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }

    /**
     * Reuses one toast for the whole process, so the first caller's context is retained and, where
     * the toast has a view, its text size of 20 applies to all later toasts.
     */
    public static void showToast(Context context, String text) {

        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            if (toast.getView() != null) {
                // Assumes the toast view is a ViewGroup whose first child is the TextView that
                // holds the message.
                TextView v = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
                v.setTextSize(20);
            }
        }

        // While a toast with a view is still visible, new text is dropped rather than queued.
        if (toast.getView() == null || !toast.getView().isShown()) {
            // When getView() is null the visibility check cannot be made, so every call sets the
            // text and shows the toast again.
            toast.setText(text);
            toast.show();
        }
    }
}
