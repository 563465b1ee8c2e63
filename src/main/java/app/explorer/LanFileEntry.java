/*
 * Represents a file or folder on an SMB share, through jcifs, as a browsable entry. Each entry
 * wraps one SmbFile and the NTLM credentials used to reach it. Parents and children are resolved
 * through SmbUrls with those same credentials, so a whole tree shares one authentication.
 * Attributes are read once in the constructor and kept as display strings, while listing and
 * streaming call the SmbFile again each time.
 */
package app.explorer;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.analysis.BaseExplorerFragment;
import app.browser.BrowsableItem;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.MediaType;
import app.files.SmbUrls;
import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.ThumbnailLoader;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class LanFileEntry extends FileEntry {
    private BaseExplorerFragment host;
    private NtlmPasswordAuthentication server;
    private SmbFile remoteFile;
    private String name;
    private String dateText;
    private String details;
    private String sizeText;

    /**
     * Builds the SmbFile from a URL through SmbUrls, passing the create flag and credentials, then
     * continues in the SmbFile constructor.
     */
    public LanFileEntry(BaseExplorerFragment fragment, NtlmPasswordAuthentication server2, String url, boolean create) {
        this(fragment, server2, SmbUrls.fromUrl(url, create, server2));
    }

    public LanFileEntry(BaseExplorerFragment fragment, NtlmPasswordAuthentication server2, SmbFile file) {
        super(fragment.getContext());
        host = fragment;
        server = server2;
        remoteFile = file;
        name = new StorageFile(file.getPath()).getName();
        path = file.getPath();
        // The modification time is read in its own try block. A failure there leaves modified at
        // its default but does not skip the attribute reads below.
        try {
            modified = file.lastModified();
        } catch (SmbException e) {
        }
        // If any query throws SmbException, the remaining flags keep their defaults and the entry
        // is still built. Execute permission mirrors read.
        try {
            directory = file.isDirectory();
            hidden = file.isHidden();
            canRead = file.canRead();
            canWrite = file.canWrite();
            canExecute = canRead;
        } catch (SmbException e) {
        }
        details = permissionString();
        String mimeType = null;
        if (!directory) {
            baseName = FileUtils.stripExtension(name);
            extension = FileUtils.extensionOf(name);
            // The size comes from SmbUrls.getSize32. The media type comes from the extension's
            // MIME type, and the thumbnail request uses 0 when no type is known.
            length = SmbUrls.getSize32(file);
            mimeType = FileUtils.mimeTypeOfName(extension);
            MediaType type = FileUtils.mediaTypeOfName(mimeType);
            info = new ThumbnailRequest(type != null ? type.value : 0, ThumbnailRequest.formatForName(extension), path, this);
            sizeText = FileUtils.formatSizeIn(length, null, AppUtils.defaultSpanCount);
        } else {
            // A folder for which resolveParent returns null is named File.separator instead of its
            // own name.
            baseName = resolveParent() != null ? name : File.separator;
            sizeText = getContext3().getString(R.string.folder);
        }
        long lastModified = modified;
        // dateText stays null when the time is 0 or could not be read.
        if (lastModified > 0) {
            dateText = FileUtils.formatDateMillis(lastModified);
        }
    }

    public SmbFile resolveChild(String child, boolean create) {
        return SmbUrls.resolveChild(remoteFile, child, create, server);
    }

    /**
     * Returns null when SmbUrls finds no parent; getParentEntry then reports no parent entry.
     */
    public SmbFile resolveParent() {
        return SmbUrls.parentFile(remoteFile, server);
    }

    @Override
    public BrowsableItem getParent2() {
        return getParentEntry();
    }

    @Override
    public FileEntry[] listChildren2(ToggleState cancellation) throws SmbException {
        return listChildren(cancellation);
    }

    public NtlmPasswordAuthentication getServer() {
        return server;
    }

    @Override
    public LanFileEntry getParentEntry() {
        SmbFile file = resolveParent();
        if (file == null) {
            return null;
        }
        return new LanFileEntry(host, server, file);
    }

    /**
     * Each child gets the same host fragment and credentials, and a null listing gives an empty
     * array. On SmbException the user sees an access-denied toast for authentication failures or
     * an access-failed toast otherwise, both showing this path. The exception is then rethrown so
     * the caller still sees the failure. Cancellation ends the loop and returns the children built
     * so far.
     */
    @Override
    public LanFileEntry[] listChildren(ToggleState cancellation) throws SmbException {
        List entries = new ArrayList();
        try {
            SmbFile[] files = remoteFile.listFiles();
            if (files != null) {
                for (SmbFile file : files) {
                    if (cancellation != null && cancellation.isEnabled()) {
                        break;
                    }
                    entries.add(new LanFileEntry(host, server, file));
                }
            }
        } catch (SmbException e) {
            if (e instanceof SmbAuthException) {
                host.getMessenger().showLongToast(context.getString(R.string.access_denied) + ":\n" + path);
            } else {
                host.getMessenger().showLongToast(context.getString(R.string.access_failed) + ":\n" + path);
            }
            throw e;
        }
        return (LanFileEntry[]) entries.toArray(new LanFileEntry[0]);
    }

    /**
     * Returns null for directories and for any failure while opening the stream, so callers must
     * check for null.
     */
    @Override
    public InputStream getInputStream() {
        if (directory) {
            return null;
        }
        try {
            return remoteFile.getInputStream();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean applyThumbnail(ImageView imageView) {
        return false;
    }

    /**
     * Returns the LAN server label for every entry; the file's own name comes from getFullName.
     */
    @Override
    public String getName2() {
        return context.getString(R.string.lan_server);
    }

    @Override
    public String getFullName() {
        return name;
    }

    @Override
    public boolean canRead() {
        host.onFileSelected(this);
        return true;
    }

    /**
     * Example: path "/s/d" gives the prefix "/s/d/", so "/s/d/f" matches while "/s/dx" and "/s/d"
     * itself do not.
     */
    @Override
    public boolean isParentOf(BrowsableItem matcher) {
        // Any path under this path counts, not only direct children. The entry's own path is
        // excluded.
        return directory && matcher.getPath().startsWith(path.endsWith("/") ? path : path + "/") && !matcher.getPath().equals(path);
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

    /**
     * prepare and release both open through openWithReadOnlyWarning and differ only in the flag:
     * false here, true in release.
     */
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

    public SmbFile getRemoteFile() {
        return remoteFile;
    }

    @Override
    public void bindDate(TextView dateTv) {
        dateTv.setText(dateText);
    }

    @Override
    public void bindName(TextView nameTv) {
        nameTv.setText(details);
    }
}
