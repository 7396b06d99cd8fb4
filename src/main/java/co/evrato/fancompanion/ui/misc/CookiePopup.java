/*
 * Dialog that asks the user to accept cookies, with its title, HTML body, button label and
 * background image all taken from AppSettings. The host passes a cancel listener, an optional
 * agree callback, a theme and whether the window should be a fixed size. Tapping the agree button
 * runs the callback, if one is set, and then dismisses the dialog. Once created, the dialog can no
 * longer be cancelled, so the button is the only way shown here to close it.
 */
package co.evrato.fancompanion.ui.misc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

public class CookiePopup extends Dialog {

    /**
     * When true, onCreate gives the window a fixed 465 by 630 dp size and a transparent
     * background.
     */
    private boolean fixedSize;

    private final OnAgreeButtonClick agreeListener;

    public CookiePopup(@NonNull Context context,
                       @Nullable DialogInterface.OnCancelListener cancelListener,
                       @Nullable OnAgreeButtonClick agreeListener,
                       int themeResId,
                       boolean fixedSize) {
        super(context, themeResId);
        this.agreeListener = agreeListener;
        this.fixedSize = fixedSize;
        // Cancelable is set here together with the cancel listener, but onCreate turns cancelling
        // off again when the dialog is first created.
        this.setCancelable(true);
        this.setOnCancelListener(cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After creation, back presses and outside touches no longer cancel the dialog, so the
        // cancel listener above is not reached through them.
        this.setCancelable(false);
        setContentView(R.layout.layout_cookie_popup);
        Button agreeButton = (Button) findViewById(R.id.agreeButton);
        TextView title = (TextView) findViewById(R.id.title);
        TextView text = (TextView) findViewById(R.id.text);
        ImageView image = (ImageView) findViewById(R.id.image);

        // AppSettings
        title.setText(Html.fromHtml(AppSettings.getString("cookie_title")));
        // The body is parsed as HTML, and the LinkMovementMethod set next makes any links in it
        // tappable.
        text.setText(Html.fromHtml(AppSettings.getString("cookie_body")));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        agreeButton.setText(AppSettings.getString("cookie_button"));
        Picasso.with(getContext()).load(UrlTools.fixUrl(AppSettings.getString("cookie_background"))).into(image);

        if (fixedSize && getWindow() != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(getWindow().getAttributes());
            // Sizes are converted from dp to pixels, so the dialog keeps the same physical size
            // across screen densities.
            lp.width = (int) DeviceTools.dpToPx(465);
            lp.height = (int) DeviceTools.dpToPx(630);
            getWindow().setAttributes(lp);
            // A transparent window background leaves only the layout's own drawing visible around
            // the fixed-size content.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; the dialog is dismissed whether or not one was given.
                if (agreeListener != null) {
                    agreeListener.onClick();
                }
                dismiss();
            }
        });
    }

    public interface OnAgreeButtonClick {
        void onClick();
    }
}
