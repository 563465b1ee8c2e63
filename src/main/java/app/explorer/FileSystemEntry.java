/*
 * Presents the contents of an archive, as reported by ArchiveFragment, as a browsable tree of
 * paths rooted at "/". A root entry wraps the archive file and points its parent field at itself.
 * Every entry built below it, whether listed or rebuilt as a parent, gets that same root as its
 * parent field, so getRootDir works at any depth. Navigation goes through the fragment:
 * getChildren for listings, getEntry to rebuild a parent node and countChildren for a directory's
 * size text.
 */
package app.explorer;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.browse.ArchiveFragment;
import app.browser.BrowsableItem;
import app.browser.IconSet;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.MediaType;
import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.ThumbnailLoader;

public class FileSystemEntry extends BrowsableItem {
    private final ArchiveFragment browser;
    private boolean marked2;
    private String dateText;
    private ArchiveEntry node;
    private String detailsText;
    private MediaType fileType;
    private String sizeText;
    private final FileSystemEntry parent;
    private StorageFile root;
    private final StorageFile file;

    /**
     * Root constructor: node is the archive file, whose name becomes the display name. The entry
     * itself is the directory "/" and has no ArchiveEntry.
     */
    public FileSystemEntry(ArchiveFragment fragment, StorageFile node) {
        super(fragment.getContext());
        browser = fragment;
        root = node;
        baseName = node.getName();
        parent = this;
        directory = true;
        path = "/";
        file = new StorageFile(path);
    }

    /**
     * Child constructor. owner is expected to be the root entry, not the direct parent, because
     * getRootDir and getParent2 depend on that. The path is the node path with a leading slash, so
     * "a/b.txt" becomes "/a/b.txt".
     */
    public FileSystemEntry(ArchiveFragment fragment, FileSystemEntry owner, ArchiveEntry node2) {
        super(fragment.getContext());
        browser = fragment;
        parent = owner;
        node = node2;
        path = "/" + node2.getPath();
        file = new StorageFile(path);
        modified = node2.getModified();
        directory = node2.isDirectory();
        // Encrypted nodes are marked, so getName3 adds " *" to their name.
        marked2 = node2.isEncrypted();
        symlink = node2.isSymlink();
        hidden = false;
        detailsText = "";
        String fileName = file.getName();
        if (!directory) {
            baseName = FileUtils.stripExtension(fileName);
            extension = FileUtils.extensionOf(fileName);
            length = node2.getSize();
            fileType = MediaType.fromFile(file);
            // Files get a thumbnail request with media type 0 and a format picked from the
            // extension. fileType is only set here, so it stays null for directories.
            info = new ThumbnailRequest(0, ThumbnailRequest.formatForName(extension), path);
            sizeText = FileUtils.formatSizeIn(length, null, AppUtils.defaultSpanCount);
        } else {
            baseName = fileName;
            childCount = fragment.countChildren(path);
            // Directories show their child count from the fragment, for example "3 elt".
            sizeText = childCount + " elt";
        }
        dateText = FileUtils.formatDateMillis(modified);
    }

    @Override
    public boolean applyIcon(ImageView imageView) {
        // Uses the settings icon for the file type unless it equals the default extension icon. In
        // that case it falls back to a drawable loaded for the path, and false means neither
        // source gave an icon.
        IconSet icons = browser.getChooserView().getAdapter().getSettings();
        int icon = icons.getUnknownIcon(fileType);
        if (icon != icons.getExtensionIconOrDefault()) {
            imageView.setImageResource(icon);
            return true;
        }
        Drawable ic = ThumbnailLoader.getDrawable(imageView.getContext(), file.getPath());
        if (ic != null) {
            imageView.setImageDrawable(ic);
            return true;
        }
        return false;
    }

    @Override
    public String getName3(boolean trim) {
        String base = super.getName3(trim);
        return marked2 ? base + " *" : base;
    }

    public ArchiveEntry getNode() {
        return node;
    }

    public StorageFile getFile() {
        return file;
    }

    @Override
    public boolean exists2() {
        return true;
    }

    @Override
    public FileSystemEntry getParent2() {
        // Rebuilds the direct parent. For "/a/b.txt" the fragment is asked for "/a" and a new
        // entry is made. For "/a" the parent path is "/", so the shared root entry is returned.
        StorageFile pfile = file.getParentFile();
        if (pfile != null) {
            String ppath = pfile.getPath();
            if (ppath.equals("/")) {
                return parent;
            }
            ArchiveEntry pnode = browser.getEntry(ppath);
            return new FileSystemEntry(browser, parent, pnode);
        }
        return null;
    }

    public StorageFile getRootDir() {
        return parent.root;
    }

    @Override
    public boolean isParentOf(BrowsableItem entry) {
        // The other entry must be a FileSystemEntry or the cast throws. Any path below this one
        // counts, but not the same path.
        FileSystemEntry fse2 = (FileSystemEntry) entry;
        // Example: "/a" gives the prefix "/a/", so "/a/x" and "/a/x/y" match but "/ab" does not.
        // The root "/" matches every other path.
        String prefix = path.endsWith("/") ? path : path + "/";
        return directory && fse2.path.startsWith(prefix) && !fse2.path.equals(path);
    }

    @Override
    public FileSystemEntry[] listChildren(ToggleState cancellation) {
        // A null result from the fragment gives an empty array. Each child receives the root, not
        // this entry, as its parent field.
        ArchiveEntry[] children = browser.getChildren(path);
        List entries = new ArrayList();
        if (children != null) {
            for (int i = 0; i < children.length && (cancellation == null || !cancellation.isEnabled()); i++) {
                entries.add(new FileSystemEntry(browser, parent, children[i]));
            }
        }
        return (FileSystemEntry[]) entries.toArray(new FileSystemEntry[0]);
    }

    @Override
    public boolean applyThumbnail(ImageView imageView) {
        return false;
    }

    @Override
    public boolean canRead() {
        browser.onFileSelected(this);
        return true;
    }

    @Override
    public void prepare() {
        browser.openEntry(this, false);
    }

    @Override
    public void release() {
        browser.openEntry(this, true);
    }

    @Override
    public void bindSize(TextView sizeTv) {
        sizeTv.setText(sizeText);
    }

    @Override
    public void bindDate(TextView dateTv) {
        dateTv.setText(dateText);
    }

    @Override
    public void bindName(TextView nameTv) {
        nameTv.setText(detailsText);
    }
}
