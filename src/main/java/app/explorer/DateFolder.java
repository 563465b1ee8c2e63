/*
 * Folder node for browsing recent media by day. The date constructor makes a virtual root,
 * labelled by AppUiHelper.formatTimeAgo, whose children are the media files from that date to the
 * end of its day. A node built from a file lists that file's own entries instead. Both kinds stop
 * early once the toggle is enabled and skip items that ChooserActions reports as not visible.
 */
package app.explorer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.analysis.BaseExplorerFragment;
import app.browser.ToggleState;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files2.StorageFile;

public class DateFolder extends FolderBase {

	private Date date;


	public DateFolder(BaseExplorerFragment explorer, Date date) {
		super(explorer, new StorageFile("/"));
		
		this.date = date;
		baseName = AppUiHelper.formatTimeAgo(context, date);
	}
	
	public DateFolder(BaseExplorerFragment explorer, StorageFile file) {
		super(explorer, file);
	}
	
	public DateFolder[] listChildren(ToggleState toggle) {
		List list = new ArrayList();
		
		// Only the date-built root has a date. File-built nodes list the directory, and a null
		// listFiles result gives an empty array.
		if (date != null) {
			var timestamp = date;
			var endTimestamp = AppUiHelper.getEndOfDay(timestamp);
			var children = AppUiHelper.queryRecentMediaFiles(context, timestamp.getTime(), endTimestamp.getTime(), 0);
			for (StorageFile child : children) {
				if (toggle != null && toggle.isEnabled()) {
					break;
				}

				var folder = new DateFolder(explorer, child);
				if (!ChooserActions.isVisibleItem(folder)) {
					continue;
				}
				
				list.add(folder);
			}
		} else {
			var children = file.listFiles();
			if (children != null) {
				for (StorageFile child : children) {				
					if (toggle != null && toggle.isEnabled()) {
						break;
					}

					var folder = new DateFolder(explorer, child);
					if (!ChooserActions.isVisibleItem(folder)) {
						continue;
					}
					
					list.add(folder);
				}
			}
		}
		
		return (DateFolder[])list.toArray(new DateFolder[] {});
	}
	
}
