/*
 * Opens the text-input dialog for a file's description when that row of the details dialog is
 * clicked. The stored description is both the prefill and the value the input is compared with.
 * The file and the details dialog go on to DescriptionInputCallback, so a changed value can be
 * saved and the dialog closed.
 */
package app.drive;

import android.view.View;

import com.google.api.services.drive.model.File;
import com.torvazo.fsexplorer.R;

import app.files.InputDialogs;
import app.files2.DebouncedClickListener;
import app.files2.ExtendedAlertDialog;

class DescriptionClickListener extends DebouncedClickListener {
	
	final DriveExplorerFragment fragment;
	final String description;
	final File file;
	final ExtendedAlertDialog dialog;

	@Override
	public void onDebouncedClick(View v) {
		InputDialogs.showValueDialog(fragment.getContext(), fragment.getStringResource(R.string.description), null, 10, description, 
				false, new DescriptionInputCallback(this));
	}

	DescriptionClickListener(DriveExplorerFragment fragment, String description, File file, ExtendedAlertDialog dialog) {
		this.fragment = fragment;
		this.description = description;
		this.file = file;
		this.dialog = dialog;
	}
}
