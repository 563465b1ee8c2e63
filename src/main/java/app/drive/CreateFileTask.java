/*
 * Creates one Drive file or folder from a name and a parent id, then refreshes the quota display.
 * When the item was made in the current Drive folder, or automatic navigation to the destination
 * is on, CreateFileCallback is posted to reveal it. Otherwise a toast reports where it went.
 * parentId is null when the user was not inside a Drive folder, and then the request carries no
 * parent.
 */
package app.drive;

import app.common.BaseTask;
import app.explorer.DriveFileEntry;
import app.files.AppPrefs;

import com.google.api.services.drive.model.File;
import com.torvazo.fsexplorer.R;

import java.io.IOException;

class CreateFileTask extends BaseTask {
	final DriveExplorerFragment fragment;
	final String parentId;
	final String name;
	final boolean folder;
	final boolean inDrive;
	final DriveFileEntry currentItem;
	
	@Override
	public void run() throws IOException {
		File toCreate = fragment.newFileEntry(parentId, name, folder);
		// Only the id is requested back, since the callback needs nothing else.
		File created = fragment.drive.files().create(toCreate).setFields("id").execute();
		fragment.refreshQuota();
		if (inDrive || AppPrefs.getInstance().isExpAutoGotoDestTask()) {
			fragment.messenger.post(new CreateFileCallback(this, created.getId()));
		} else {
			fragment.messenger.showToast(fragment.getStringResource(R.string.file_created_on_my_drive));
		}
	}
	CreateFileTask(DriveExplorerFragment fragment_, String parentId_, String name_, 
			boolean folder_, boolean inDrive_, DriveFileEntry currentItem_) {
		fragment = fragment_;
		parentId = parentId_;
		name = name_;
		folder = folder_;
		inDrive = inDrive_;
		currentItem = currentItem_;
	}
}
