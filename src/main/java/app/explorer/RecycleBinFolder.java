/*
 * Virtual folder for the recycle bin. The activity constructor makes the root with the recorded
 * item count. Listing the root reads every record from RecycledFileManager and finds each stored
 * copy in the bin directory by its original path. Records whose copy is gone are removed, and the
 * rest become children that point back at the root. Children list nothing. They show the last path
 * segment of the record's name, with their date taken from the deletion time.
 */
package app.explorer;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;

import app.browse.ExplorerActivity;
import app.browser.BrowsableItem;
import app.browser.ToggleState;
import app.database.RecycledFileManager;
import app.files.StoragePaths;
import app.files2.FileUtils;
import app.files2.StorageFile;

public class RecycleBinFolder extends FolderBase {

	private int itemCount;
	private RecycleBinFolder parentFolder;
	private StorageFile trashFile;
	

	public RecycleBinFolder(ExplorerActivity activity) {
		super(activity, new StorageFile("/"));
		
		baseName = activity.getStringResource(R.string.recycle_bin);
		itemCount = RecycledFileManager.getInstance().count();
	}

	public RecycleBinFolder(ExplorerActivity activity, RecycleBinFolder parent, RecycledFileInfo file, StorageFile actualFile) {
		super(activity, actualFile);
		
		parentFolder = parent;
		bookmark = file;
		expandable = directory;
		trashFile = new StorageFile(file.getName());

		var name = trashFile.getName();
		// Plain files are split into a base name and an extension by FileUtils for display;
		// directories keep the whole name.
		if (!directory) {
			baseName = FileUtils.stripExtension(name);
			extension = FileUtils.extensionOf(name);
		} else {
			baseName = name;
		}
		
		dateLabel = FileUtils.formatDateMillis(file.getDeletedDate().getTime());
	}
	
	public RecycledFileInfo getBookmark() {
		return bookmark;
	}
	
	public StorageFile getTrashFile() {
		return trashFile;
	}

	public RecycleBinFolder[] listChildren(ToggleState toggle) {
		List list = new ArrayList();
		
		if (parentFolder == null) {
			List recycledFiles = RecycledFileManager.getInstance().getAll();
			for (int n = 0; n < recycledFiles.size(); n++) {
				if (toggle != null && toggle.isEnabled()) {
					break;
				}
				
				var recycledFile = (RecycledFileInfo)recycledFiles.get(n);
				var actualFile = new StorageFile(StoragePaths.ensureBinDir(), recycledFile.getOriginalPath());
				if (!actualFile.exists()) {
					// The stale record is removed by original path during listing, so opening the
					// bin also cleans the store.
					RecycledFileManager.getInstance().remove(recycledFile.getOriginalPath());
					continue;
				}
				
				// The cast holds because the root's constructor takes an ExplorerActivity and
				// passes it to the base class as the explorer.
				var folder = new RecycleBinFolder((ExplorerActivity)explorer, this, recycledFile, actualFile);
				list.add(folder);
			}
		}
		
		return (RecycleBinFolder[])list.toArray(new RecycleBinFolder[] {});
	}

	public RecycleBinFolder getParent2() {
		return parentFolder;
	}

	public boolean isParentOf(BrowsableItem candidate) {
		return this == candidate.getParent2();
	}

	// The root folder always exists
	public boolean exists2() {
		if (parentFolder == null) {
			return true;
		} else {
			return super.exists2();
		}
	}

}
