/*
 * Shows an error dialog from a custom layout, building it on the activity's UI thread so callers
 * on any thread can use it. The static currentDialog lets each call dismiss the dialog this class
 * showed before it, so only one is open at a time.
 */
package co.evrato.fancompanion.util;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.evrato.fancompanion.R;

public class AlertTools {
	private static AlertDialog currentDialog;

	public static void showAlertError(final Activity activity, final String message) {
		if(activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    if (currentDialog != null) {
			        currentDialog.dismiss();
                }
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				LayoutInflater inflater = activity.getLayoutInflater();
				// Back press and outside touches cannot close it; the OK button dismisses it.
				dialog.setCancelable(false);
				View view = inflater.inflate(R.layout.dialog_error, null);
				TextView title = view.findViewById(R.id.title);
				TextView text = view.findViewById(R.id.text);
				Button okButton = view.findViewById(R.id.button);

				title.setText(R.string.error);
				text.setText(message);
				okButton.setText(R.string.ok);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentDialog.dismiss();
					}
				});
				dialog.setView(view);

				currentDialog = dialog.create();
				currentDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				currentDialog.show();

				// Sizing runs after show(), once the dialog's window exists.
				GlobalHelper.fixDialogWidth(activity, currentDialog);
			}
		});
	}
}
