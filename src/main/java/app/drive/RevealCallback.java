/*
 * The UI-thread half of FolderRevealTask: it reveals the entry that task built, with the task's
 * highlight paths.
 */
package app.drive;

import app.explorer.DriveFileEntry;

class RevealCallback
	implements Runnable {
	
	final FolderRevealTask task;
	final DriveFileEntry result;

	@Override
	public void run() {
		task.fragment.revealFile(result, task.highlight);
	}

	RevealCallback(FolderRevealTask task, DriveFileEntry result) {
		this.task = task;
		this.result = result;
	}
}
