/*
 * Virtual folder listing the files recorded in FileReferenceDao as hidden or encrypted. The kind
 * constructor makes the root, titled by kind and holding the stored count. Listing the root loads
 * that kind's references, deletes those whose file no longer exists, and wraps the rest as
 * children that point back at the root. Children list nothing. Encrypted entries show no thumbnail
 * and, when prepared, go straight to the explorer's selection callback.
 */
package app.explorer;

import android.widget.ImageView;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;

import app.analysis.BaseExplorerFragment;
import app.browser.BrowsableItem;
import app.browser.ToggleState;
import app.database.FileReferenceDao;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.model.EntryFlag;

public class HiddenFilesFolder extends FolderBase {

	private int count;
	private RecentItem entry;
	private EntryFlag kind;
	private HiddenFilesFolder parentFolder;
	

	public HiddenFilesFolder(BaseExplorerFragment explorer, EntryFlag kind) {
		super(explorer, new StorageFile("/"));
		
		this.kind = kind;
		// Only HIDDEN and ENCRYPTED are accepted; any other flag throws before the count is read.
		switch (kind) {
			case HIDDEN:
				baseName = explorer.getStringResource(R.string.hidden_by_user);
				break;
			case ENCRYPTED:
				baseName = explorer.getStringResource(R.string.encrypted_files);
				break;
			default:
				throw new IllegalArgumentException("Unk. file reference type: " + kind);
		}
		
		count = FileReferenceDao.getInstance().count2(kind);
	}

	/**
	 * Child node built from a stored reference whose name is the file path. For HIDDEN entries,
	 * the hidden and marked flags are cleared and one leading dot is dropped from the display
	 * name, so ".notes" shows as "notes".
	 */
	public HiddenFilesFolder(BaseExplorerFragment explorer, HiddenFilesFolder parent, RecentItem entry) {
		super(explorer, new StorageFile(entry.getName()));
		
		parentFolder = parent;
		this.entry = entry;
		kind = entry.getType();
		expandable = directory;
		dateLabel = FileUtils.formatDateMillis(entry.getDate().getTime());
		
		if (kind == EntryFlag.HIDDEN) {
			hidden = false;
			marked = false;
			
			if (baseName.startsWith(".")) {
				baseName = baseName.substring(1);
			}
		}
	}

	public int getCount() {
		return count;
	}
	
	public RecentItem getEntry() {
		return entry;
	}
	
	public HiddenFilesFolder[] listChildren(ToggleState toggle) {
		List list = new ArrayList();
		
		if (parentFolder == null) {
			List fileRefs = FileReferenceDao.getInstance().listByCategory(kind);
			for (int n = 0; n < fileRefs.size(); n++) {
				if (toggle != null && toggle.isEnabled()) {
					break;
				}
				
				var fileRef = (RecentItem)fileRefs.get(n);
				var actualFile = new StorageFile(fileRef.getName());
				// A reference to a missing file is deleted from the store during listing, so
				// listing changes the database.
				if (!actualFile.exists()) {
					FileReferenceDao.getInstance().delete(fileRef);
					continue;
				}
				
				var folder = new HiddenFilesFolder(explorer, this, fileRef);
				list.add(folder);
			}
		}
		
		return (HiddenFilesFolder[])list.toArray(new HiddenFilesFolder[] {});
	}

	public HiddenFilesFolder getParent2() {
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

	public boolean applyThumbnail(ImageView view) {
		if (kind == EntryFlag.ENCRYPTED) {
			return false;
		} else {
			return super.applyThumbnail(view);
		}
	}

	public void prepare() {
		if (kind == EntryFlag.ENCRYPTED) {
			explorer.onSelectionChanged(this);
		} else {
			super.prepare();
		}
	}

}
