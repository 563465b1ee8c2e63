/*
 * Posted after a create request finishes: it reveals the new id under the folder entry the user
 * was in, or from the Drive root otherwise.
 */
package app.drive;

class CreateFileCallback implements Runnable {
	final CreateFileTask task;
	final String id;

	@Override
	public void run() {
		if (task.inDrive) {
			task.fragment.revealFile(task.currentItem, id);
		} else {
			task.fragment.revealRoot(id);
		}
	}
	CreateFileCallback(CreateFileTask task_, String id_) {
		task = task_;
		id = id_;
	}
}
