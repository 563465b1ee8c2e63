/*
 * Represents an item from a OneDrive service as a browsable file entry. Each entry wraps one item
 * object and a OneDriveService, which supplies the client and looks items up. The constructor
 * derives the name, path, size and flags from the item's fields once and keeps display strings.
 * Parent and child navigation call getItemByPath on the service each time and build new entries
 * around the results, while streaming goes through the service's client.
 */
package app.explorer;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;
import com.onedrive.sdk.extensions.m0_2;
import com.onedrive.sdk.extensions.q0_2;
import com.onedrive.sdk.extensions.v_2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.analysis.BaseExplorerFragment;
import app.browser.BrowsableItem;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.MediaType;
import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.ThumbnailLoader;
import app.model.ExplorerException;

public class OneDriveFileEntry extends FileEntry {
    private OneDriveService service;
    private BaseExplorerFragment browser;
    private m0_2 item;
    private String name;
    private String detailsText;
    private String sizeText;
    private String dateText;

    /**
     * Every item is treated as readable, writable and executable, and permissionString runs only
     * after those flags are set.
     */
    public OneDriveFileEntry(BaseExplorerFragment fragment, OneDriveService manager, m0_2 item2) {
        super(fragment.getContext());
        browser = fragment;
        service = manager;
        item = item2;
        // item2 must have a non-null field d, or isRootItem throws IllegalArgumentException here.
        name = isRootItem(item2) ? "/" : AppUtils.urlDecode(item2.c);
        path = buildPath(item2);
        modified = item2.b.getTimeInMillis();
        directory = item2.f != null;
        hidden = false;
        canRead = true;
        canWrite = true;
        canExecute = true;
        detailsText = permissionString();
        if (!directory) {
            baseName = FileUtils.stripExtension(name);
            extension = FileUtils.extensionOf(name);
            length = item2.h;
            MediaType type = FileUtils.mediaTypeOfName(FileUtils.mimeTypeOfName(extension));
            info = new ThumbnailRequest(type != null ? type.value : 0, ThumbnailRequest.formatForName(extension), path, this);
            sizeText = FileUtils.formatSizeIn(length, null, AppUtils.defaultSpanCount);
        } else {
            baseName = name;
            sizeText = getContext3().getString(R.string.folder);
        }
        dateText = FileUtils.formatDateMillis(modified);
    }

    /**
     * An item is the root when field d is present but its path is null. When d is null the item
     * cannot be classified, and IllegalArgumentException is thrown.
     */
    public static boolean isRootItem(m0_2 item2) {
        q0_2 parentRef = item2.d;
        if (parentRef != null) {
            return parentRef.path == null;
        }
        throw new IllegalArgumentException("Unloaded item: " + item2);
    }

    public m0_2 getItem() {
        return item;
    }

    /**
     * Removes every "/drive/root:" from the parent path, appends "/" and field c, then passes the
     * result through AppUtils.urlDecode. For example, a parent path "/drive/root:/Docs" with c "x"
     * gives "/Docs/x", and the root gives "/".
     */
    public static String buildPath(m0_2 item2) {
        return !isRootItem(item2) ? AppUtils.urlDecode(item2.d.path.replace("/drive/root:", "") + "/" + item2.c) : "/";
    }

    @Override
    public BrowsableItem getParent2() {
        return getParentEntry();
    }

    @Override
    public FileEntry[] listChildren2(ToggleState cancellation) throws ExplorerException {
        return listChildren(cancellation);
    }

    /**
     * Returns null for the root, when the lookup of d.a finds nothing and when that lookup throws
     * ExplorerException. A failed lookup therefore looks the same as having no parent.
     */
    @Override
    public OneDriveFileEntry getParentEntry() {
        if (isRootItem(item)) {
            return null;
        }
        try {
            m0_2 pitem = service.getItemByPath(item.d.a);
            if (pitem == null) {
                return null;
            }
            return new OneDriveFileEntry(browser, service, pitem);
        } catch (ExplorerException e) {
            return null;
        }
    }

    /**
     * Looks this item up again through the service by field a and builds entries from its child
     * list. A missing item or child list gives an empty array. On ExplorerException an
     * access-failed toast with this path is shown and the exception is rethrown. Cancellation ends
     * the loop early and keeps the entries built so far.
     */
    @Override
    public OneDriveFileEntry[] listChildren(ToggleState cancellation) throws ExplorerException {
        List entries = new ArrayList();
        try {
            b3.o_2 parent = service.getItemByPath(item.a);
            if (parent != null) {
                c3.a_2 children = parent.i;
                if (children != null) {
                    for (m0_2 child : (List<m0_2>) children.b()) {
                        if (cancellation != null && cancellation.isEnabled()) {
                            break;
                        }
                        entries.add(new OneDriveFileEntry(browser, service, child));
                    }
                }
            }
        } catch (ExplorerException ex) {
            browser.getMessenger().showLongToast(context.getString(R.string.access_failed) + ":\n" + path);
            throw ex;
        }
        return (OneDriveFileEntry[]) entries.toArray(new OneDriveFileEntry[0]);
    }

    /**
     * Returns null for directories and for any exception while fetching the content stream from
     * the client.
     */
    @Override
    public InputStream getInputStream() {
        if (directory) {
            return null;
        }
        try {
            return service.getClient().g(item.a).getContent().a().get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the OneDrive label for every entry; the item's own name comes from getFullName.
     */
    @Override
    public String getName2() {
        return context.getString(R.string.one_drive);
    }

    @Override
    public String getFullName() {
        return name;
    }

    @Override
    public boolean canRead() {
        browser.onFileSelected(this);
        return true;
    }

    /**
     * Example: path "/Docs" gives the prefix "/Docs/", so "/Docs/a/b" matches and "/Docsx" does
     * not. The root "/" matches any other path.
     */
    @Override
    public boolean isParentOf(BrowsableItem entry) {
        // Any path under this path counts, not only direct children. The same path is
        // excluded.
        return directory && entry.getPath().startsWith(path.endsWith("/") ? path : path + "/") && !entry.getPath().equals(path);
    }

    @Override
    public boolean applyIcon(ImageView imageView) {
        Drawable ic = ThumbnailLoader.getPackageIcon(imageView.getContext(), extension);
        if (ic == null) {
            return false;
        }
        imageView.setImageDrawable(ic);
        return true;
    }

    @Override
    public boolean applyThumbnail(ImageView imageView) {
        return false;
    }

    @Override
    public void prepare() {
        openWithReadOnlyWarning(false);
    }

    @Override
    public void release() {
        openWithReadOnlyWarning(true);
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

    /**
     * Supplies the client used for streaming content and the item lookup used for parent and child
     * navigation. getItemByPath may return null, which callers here treat as not found.
     */
    public interface OneDriveService {
        v_2 getClient();

        m0_2 getItemByPath(String itemId) throws ExplorerException;
    }
}
