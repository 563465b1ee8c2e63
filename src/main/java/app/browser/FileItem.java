/*
 * Builds display data for a StorageFile once, in the constructor. The file is first resolved
 * through FileUtils.normalizePath, and whether the item is a directory comes from the resolved
 * file, so a link to a folder behaves as a folder. Size and date labels are formatted up front and
 * only copied into views later. The permission string used by bindName is computed on first use
 * and cached. Subclasses supply createParentItem so that getParent2 returns an item of their own
 * kind.
 */
package app.browser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import app.common.MediaType;
import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.ThumbnailLoader;

public abstract class FileItem extends BrowsableItem {
    protected final StorageFile file;
    protected final StorageFile resolvedFile;
    protected final String resolvedPath;
    protected String sizeLabel;
    protected String dateLabel;
    protected String label;

    /**
     * Regular files get a name split into base and extension, a byte length, a thumbnail request
     * (media type value, or 0 when MediaType.fromFile gives null) and a formatted size.
     * Directories get their child count from list(), with 0 when list() returns null, and a label
     * such as "3 elt". An empty name, as for the root, becomes File.separator.
     */
    public FileItem(Context context, StorageFile f) {
        super(context);
        this.file = f;
        this.path = f.getAbsolutePath();
        this.modified = f.lastModified();
        this.hidden = f.isHidden();
        this.symlink = FileUtils.isSymlink(f);
        this.resolvedFile = FileUtils.normalizePath(f);
        this.resolvedPath = this.resolvedFile.getAbsolutePath();
        this.directory = this.resolvedFile.isDirectory();
        String originalName = f.getName();
        if (!this.directory) {
            this.baseName = FileUtils.stripExtension(originalName);
            this.extension = FileUtils.extensionOf(originalName);
            this.length = f.length();
            MediaType tp = MediaType.fromFile(f);
            this.info = new ThumbnailRequest(tp != null ? tp.value : 0, ThumbnailRequest.formatForName(this.extension), this.resolvedPath);
            this.sizeLabel = FileUtils.formatSizeIn(this.length, null, AppUtils.defaultSpanCount);
        } else {
            this.baseName = AppUtils.isBlank(originalName) ? File.separator : originalName;
            String[] childNames = this.resolvedFile.list();
            this.childCount = childNames != null ? childNames.length : 0;
            this.sizeLabel = this.childCount + " elt";
        }
        this.dateLabel = FileUtils.formatDateMillis(modified);
    }

    @Override
    public boolean applyIcon(ImageView imageView) {
        Drawable drawable = ThumbnailLoader.getDrawable(imageView.getContext(), resolvedPath);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
            return true;
        }
        return false;
    }

    @Override
    public void bindName(TextView nameView) {
        // The permission string is computed on the first bind and then reused, so later permission
        // changes are not shown on this item.
        if (label == null) {
            label = FileUtils.permissionString(file);
        }
        nameView.setText(label);
    }

    @Override
    public FileItem getParent2() {
        StorageFile parent = file.getParentFile();
        // Returns null when the file has no parent.
        return parent != null ? createParentItem(parent) : null;
    }

    @Override
    public boolean isParentOf(BrowsableItem item) {
        // The argument must be a FileItem or the cast throws ClassCastException. The check matches
        // any descendant, not just direct children. For example, "/a" becomes the prefix "/a/", so
        // "/a/b/c" matches, while "/ab" and "/a" itself do not. A path that already ends in a
        // separator, such as "/", is used as is.
        FileItem o = (FileItem) item;
        return directory && o.resolvedPath.startsWith(resolvedPath.endsWith(File.separator) ? resolvedPath : resolvedPath + File.separator) && !o.resolvedPath.equals(resolvedPath);
    }

    @Override
    public void bindSize(TextView sizeView) {
        sizeView.setText(sizeLabel);
    }

    @Override
    public void bindDate(TextView dateView) {
        dateView.setText(dateLabel);
    }

    protected abstract FileItem createParentItem(StorageFile parent);

    public StorageFile getResolvedFile() {
        return resolvedFile;
    }

    public StorageFile getFile() {
        return file;
    }

    @Override
    public boolean exists2() {
        // Checks the file as given, so a symlink whose target is gone still exists here.
        return file.exists();
    }

    /**
     * Tests the resolved target on every call instead of reading the inherited broken field.
     */
    @Override
    public boolean isBroken() {
        return !resolvedFile.exists();
    }
}
