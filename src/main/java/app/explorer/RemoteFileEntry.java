/*
 * Extends app.browser.FileEntry with selection and launch behavior tied to a BaseExplorerFragment.
 * It also marks entries whose path FileReferenceDao reports as hidden.
 */
package app.explorer;

import app.analysis.BaseExplorerFragment;
import app.browser.FileEntry;
import app.browser.ProgressInfo;
import app.common.FileType;
import app.database.FileReferenceDao;
import app.files.ChooserActions;

public class RemoteFileEntry extends FileEntry {
    protected BaseExplorerFragment browser;

    public RemoteFileEntry(BaseExplorerFragment fragment, FileType origin, String path) {
        super(fragment.getContext(), origin, path);
        browser = fragment;
    }

    /**
     * New instances keep the fragment and source but start with a null path.
     */
    @Override
    protected RemoteFileEntry newInstance() {
        return new RemoteFileEntry(browser, source, null);
    }

    /**
     * The base binding runs first, then marked is set from the DAO lookup on path.
     */
    @Override
    protected void bindFile(ProgressInfo info) {
        super.bindFile(info);
        marked = FileReferenceDao.getInstance().hasHidden(path);
    }

    @Override
    public boolean canRead() {
        browser.onFileSelected(this);
        return true;
    }

    /**
     * Launches the file with flag false; release does the same with true.
     */
    @Override
    public void prepare() {
        ChooserActions.launchFileIntent(context, file, false);
    }

    @Override
    public void release() {
        ChooserActions.launchFileIntent(context, file, true);
    }
}
