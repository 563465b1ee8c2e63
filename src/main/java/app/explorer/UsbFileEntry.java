/*
 * Represents a file or folder on a USB mass-storage device read through libaums. Each entry keeps
 * its UsbFile, but listing, reading and finding the parent resolve the path again through the
 * UsbFileResolver. Children and parents share the host and resolver. Display labels are computed
 * once in the constructor: folders show their child count and files their formatted size.
 */
package app.explorer;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.torvazo.fsexplorer.R;

import java.io.File;
import java.io.IOException;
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
import app.files2.StorageFile;
import app.files2.ThumbnailLoader;
import app.model.ExplorerException;

public class UsbFileEntry extends FileEntry {

    private BaseExplorerFragment host;

    private UsbFileResolver provider;

    private UsbFile usbFile;

    private String name;

    private String subtitle;

    private String sizeText;

    private String dateText;

    public UsbFileEntry(BaseExplorerFragment host, UsbFileResolver provider, UsbFile usbFile) {
        super(host.getContext());
        this.host = host;
        this.provider = provider;
        this.usbFile = usbFile;
        this.name = usbFile.getName();
        this.path = usbFile.getAbsolutePath();
        // The root's lastModified is not read, so the root gets no date from the device.
        if (!usbFile.isRoot())
            modified = usbFile.lastModified();
        directory = usbFile.isDirectory();
        // All three flags are set before permissionString builds the subtitle.
        canRead = canWrite = canExecute = true;
        subtitle = permissionString();

        if(!directory) {
            baseName = FileUtils.stripExtension(name);
            extension = FileUtils.extensionOf(name);
            length = usbFile.getLength();
            String mimeType = FileUtils.mimeTypeOfName(extension);
            MediaType type = FileUtils.mediaTypeOfName(mimeType);
            ThumbnailRequest thumbnailRequest = new ThumbnailRequest(type != null ? type.value : 0,
                    ThumbnailRequest.formatForName(extension), path, this);
            this.info = thumbnailRequest;
            sizeText = FileUtils.formatSizeIn(length, null, AppUtils.defaultSpanCount);
        } else {
            // An entry with no parent is treated as the root and is named with the path separator.
            baseName = usbFile.getParent() != null ? name : File.separator;
            try {
                // A folder's size text is its child count; for example, 12 children give "12 elt".
                // If listing fails, the folder label is shown instead.
                childCount = usbFile.list().length;
                sizeText = childCount + " elt";
            } catch (IOException e) {
                sizeText = getContext3().getString(R.string.folder);
            }
        }

        if(modified > 0) {
            dateText = FileUtils.formatDateMillis(modified);
        }
    }

    @Override
    public boolean applyThumbnail(ImageView view) {
        return false;
    }

    @Override
    public boolean applyIcon(ImageView view) {
        Drawable icon = ThumbnailLoader.getPackageIcon(view.getContext(), extension);

        if(icon != null) {
            view.setImageDrawable(icon);
            return true;
        }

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
    public void bindSize(TextView view) {
        view.setText(sizeText);
    }

    @Override
    public void bindDate(TextView view) {
        view.setText(dateText);
    }

    @Override
    public void bindName(TextView view) {
        view.setText(subtitle);
    }

    @Override
    public UsbFileEntry getParentEntry() {
        UsbFileEntry entry = null;
        // The parent is looked up again through the resolver. The result is null for a path with
        // no parent, a path the resolver cannot find, or an ExplorerException.
        String parent = new StorageFile(path).getParent();
        if (parent == null) return null;

        try {
            UsbFile usbFile = provider.findFile(parent);
            if (usbFile == null) return null;
            entry = new UsbFileEntry(host, provider, usbFile);
        } catch (ExplorerException e) {
            return entry;
        }

        return entry;
    }

    @Override
    public UsbFileEntry[] listChildren(ToggleState cancelSignal) throws ExplorerException, IOException {
        List list = new ArrayList();
        try {
            // The path is re-resolved rather than using the stored UsbFile, and an unknown path
            // lists as empty.
            UsbFile f = provider.findFile(path);
            if (f == null)
                return new UsbFileEntry[0];
            UsbFile[] files = f.listFiles();
            for(UsbFile file : files) {
                // A cancel stops the loop and returns the entries made so far.
                if (cancelSignal != null && cancelSignal.isEnabled())
                    break;
                list.add(new UsbFileEntry(host, provider, file));
            }
        } catch (Exception e) {
            // Any failure shows the failing path to the user and is then rethrown to the caller.
            host.getMessenger().showLongToast(context.getString(R.string.access_failed) + ":\n" + path);
            throw e;
        }

        return (UsbFileEntry[]) list.toArray(new UsbFileEntry[0]);
    }

    @Override
    public InputStream getInputStream() {
        // Folders return null. Lookup and stream errors are swallowed, so null also means the file
        // could not be found or opened.
        if(directory)
            return null;
        try {
            UsbFile file = provider.findFile(path);
            return file != null ? new UsbFileInputStream(file) : null;
        } catch (Exception e) {}

        return null;
    }

    @Override
    public boolean isParentOf(BrowsableItem entry) {
        // Tests descent, not direct parenthood. With path "/a", "/a/b/c" matches, but "/ab" and
        // "/a" do not.
        String prefix = path.endsWith(File.separator) ? path : path + File.separator;
        return directory && entry.getPath().startsWith(prefix) && !entry.getPath().equals(path);
    }

    @Override
    public String getName2() {
        return context.getString(R.string.usb_otg);
    }

    public UsbFile getUsbFile() {
        return usbFile;
    }

    @Override
    public boolean canRead() {
        // Passes this entry to the host's selection handler and always reports true.
        host.onFileSelected(this);
        return true;
    }

    @Override
    public String getFullName() {
        return name;
    }

    @Override
    public FileEntry[] listChildren2(ToggleState cancelSignal) throws ExplorerException, IOException {
        return listChildren(cancelSignal);
    }

    @Override
    public BrowsableItem getParent2() {
        return getParentEntry();
    }

    /**
     * Maps an absolute device path to its UsbFile. Entries treat a null result as not found when
     * resolving parents, listings and streams.
     */
    public interface UsbFileResolver {
        UsbFile findFile(String path) throws ExplorerException;
    }
}
