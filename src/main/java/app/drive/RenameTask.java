/*
 * Renames a Drive file with an update carrying only the new name, then posts RenameCallback so the
 * list reloads with the file highlighted.
 */
package app.drive;

import app.common.BaseTask;

import com.google.api.services.drive.model.File;

import java.io.IOException;

class RenameTask extends BaseTask {
	final DriveExplorerFragment fragment;
	final String newName;
	final File file;
	
	@Override
	public void run() throws IOException {
		// A fresh File holds just the changed field, so the update sends no other metadata.
		File update = new File();
		update.setName(newName);
		fragment.drive.files().update(file.getId(), update).execute();
		
		fragment.messenger.post(new RenameCallback(this));
	}
	RenameTask(DriveExplorerFragment renamer_, String newName_, File file_) {
		fragment = renamer_;
		newName = newName_;
		file = file_;
	}
}
