/*
 * Runs off the UI thread to reveal a Drive file. It wraps the file in an entry under the given
 * parent, then walks up the parent chain to the nearest entry whose id isSpecialId accepts, and
 * makes that the fragment's current folder. The reveal itself is posted to the UI thread as a
 * RevealCallback.
 */
package app.drive;

import com.google.api.services.drive.model.File;

import app.explorer.DriveFileEntry;

class FolderRevealTask
	implements Runnable {
	
	final DriveExplorerFragment fragment;
	final DriveFileEntry parent;
	final File file;
	final String[] highlight;

	@Override
	public void run() {
		DriveFileEntry created = new DriveFileEntry(fragment, parent, file);
		for (DriveFileEntry item = (DriveFileEntry)created.getParentEntry();
				item != null; item = (DriveFileEntry)item.getParentEntry()) {
			boolean root = DriveFileEntry.isSpecialId(
					item.getIdentity(), fragment.rootFolder.getId());
			if (root) {
				fragment.updateCurrentFolder(item.getDriveFile());
				break;
			}
		}
		fragment.messenger.post(new RevealCallback(this, created));
	}

	FolderRevealTask(DriveExplorerFragment fragment, DriveFileEntry parent, File file, String[] highlight) {
		this.fragment = fragment;
		this.parent = parent;
		this.file = file;
		this.highlight = highlight;
	}
}
