/*
 * On the UI thread, reloads the list highlighting the renamed file's id.
 */
package app.drive;

class RenameCallback implements Runnable {
	final RenameTask task;

	@Override
	public void run() {
		task.fragment.reloadFiles(task.file.getId());
	}
	RenameCallback(RenameTask task_) {
		task = task_;
	}
}
