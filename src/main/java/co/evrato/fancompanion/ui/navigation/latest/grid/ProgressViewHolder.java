/*
 * Binds a loading row: whatever cell and position it is given, bind only switches the progress bar
 * to indeterminate mode so it animates without a value.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.view.View;
import android.widget.ProgressBar;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.model.GridCell;

public class ProgressViewHolder extends GridViewHolder {

	private ProgressBar progressBar;

	ProgressViewHolder(View itemView) {
		super(itemView);

		progressBar  = (ProgressBar) itemView.findViewById(R.id.bottom_progress);
	}

	@Override
	public void bind(final GridCell cell, final int position) {
		progressBar.setIndeterminate(true);
	}

}
