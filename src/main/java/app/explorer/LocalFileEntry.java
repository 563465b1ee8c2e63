/*
 * A FileItem for a local StorageFile, tied to an explorer fragment. The constructor asks
 * FileReferenceDao for marked and encrypted state, classifies the file against the bin directory,
 * looks up recycled-file info for entries inside it, and loads a matching app icon for directories
 * under a known parent. Those results then decide the thumbnail and icon shown, the reported
 * extension, and which children listChildren returns. Opening, releasing and recycling all go
 * through ChooserActions or back to the explorer.
 */
package app.explorer;

import android.content.pm.PackageItemInfo;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.analysis.BaseExplorerFragment;
import app.browser.FileItem;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.database.FileReferenceDao;
import app.database.RecycledFileManager;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.StoragePaths;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.ThumbnailLoader;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;

public class LocalFileEntry extends FileItem {

    protected boolean hidden2;
    protected boolean special;
    protected boolean encrypted;

    protected String displayName;
    protected RecycledFileInfo bookmark;
    private Drawable appIcon;

    protected BaseExplorerFragment explorer;

    public LocalFileEntry(BaseExplorerFragment explorer, StorageFile file) {
        super(explorer.getContext(), file);
        this.explorer = explorer;

        // marked reflects the DAO's hidden record for this path.
        this.marked = FileReferenceDao.getInstance().hasHidden(this.path);
        this.encrypted = FileReferenceDao.getInstance().hasEncrypted(this.path);

        // hidden2 is true only for the bin directory itself and special only for entries inside
        // it, so the two never hold at once. expandable needs both directory and special.
        this.hidden2 = this.directory && StoragePaths.isBinDir(this.resolvedFile);
        this.special = !this.hidden2 && StoragePaths.isInBinDir(this.resolvedFile);
        this.expandable = this.directory && this.special;

        if (this.encrypted) {
            // Encrypted entries get an empty thumbnail request.
            this.info = new ThumbnailRequest(0, null, null);

            if ("crypto".equals(this.extension)) {
                // For files with the "crypto" extension, the reported extension is taken from the
                // base name through FileUtils.extensionOf.
                this.displayName = FileUtils.extensionOf(this.baseName);
            }
        }

        if (this.special) {
            // Recycled-file info is looked up by the plain file name.
            bookmark = RecycledFileManager.getInstance().get(file.getName());
        }

        // The icon lookup runs eagerly in the constructor, once for each matching directory entry.
        if (this.directory && explorer.isKnownFile(this.resolvedFile.getParentFile())) {
            PackageItemInfo pkg = AppUiHelper.findMatchingApplication(explorer.getInstalledPackages(), this.resolvedFile);
            if (pkg != null) {
                appIcon = pkg.loadIcon(getContext3().getPackageManager());
            }
        }
    }

    @Override
    public boolean applyThumbnail(ImageView imageView) {
        // Precedence is the encryption icon, then the app icon. Returning false lets the caller
        // fall back to a default.
        if (this.encrypted) {
            ChooserActions.setIconPadded(imageView, R.drawable.ic_encryption);
            return true;
        }
        if (this.appIcon != null) {
            ChooserActions.setPlainImage(imageView, this.appIcon);
            return true;
        }
        return false;
    }

    @Override
    public boolean applyIcon(ImageView imageView) {
        if (encrypted) {
            // displayName is set only for encrypted "crypto" files; if no icon is found, the
            // superclass icon is used.
            Drawable icon = ThumbnailLoader.getPackageIcon(imageView.getContext(), displayName);
            if (icon != null) {
                imageView.setImageDrawable(icon);
                return true;
            }
        }
        return super.applyIcon(imageView);
    }

    @Override
    public LocalFileEntry[] listChildren(ToggleState stopState) {
        // listFiles may return null; the result is then an empty array.
        final StorageFile[] array = this.file.listFiles();
        final List<LocalFileEntry> list = new ArrayList<>();

        if (array != null) {
            for (final StorageFile file : array) {
                // The stop flag is checked before each child, so stopping keeps the children
                // already built.
                if (stopState != null && stopState.isEnabled()) {
                    break;
                }

                // Inside the bin directory, .nomedia files are left out of the listing.
                if (this.hidden2 && file.getName().equals(".nomedia")) {
                    continue;
                }

                list.add(new LocalFileEntry(explorer, file));
            }
        }

        return list.toArray(new LocalFileEntry[0]);
    }

    @Override
    public String getFileExtension() {
        // For encrypted files this reports the inner extension instead of "crypto".
        return this.displayName != null ? displayName : this.extension;
    }

    @Override
    public void prepare() {
        // prepare launches the file with the read-only argument false, and release launches it
        // with true.
        ChooserActions.launchFileIntent(context, file, false);
    }

    @Override
    public void release() {
        ChooserActions.launchFileIntent(context, file, true);
    }

    @Override
    public void onRecycle() {
        // Recycling goes through canRead, which reports this entry to the explorer as selected.
        this.canRead();
    }

    @Override
    protected LocalFileEntry createParentItem(StorageFile parent) {
        return new LocalFileEntry(explorer, parent);
    }

    public RecycledFileInfo getBookmark() {
        return bookmark;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public boolean canRead() {
        // Notifies the explorer and always returns true; no file permission is checked here.
        explorer.onFileSelected(this);
        return true;
    }
}
