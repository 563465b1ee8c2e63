/*
 * Represents a file or folder on an FTP server. It is built either from a bare path for a folder
 * or from a listed FTPFile under a parent's path. Listing and reading run inside
 * FtpClient.connectAsync callbacks, which receive the Commons Net FTPClient and pass results back
 * through ObjectHolder objects. Children and parents share the host fragment and FtpClient of the
 * entry that made them. Size, date and permission labels are computed in the constructor, and the
 * bind methods only set them on views.
 */
package app.explorer;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.analysis.BaseExplorerFragment;
import app.analyzer.FtpClient;
import app.browser.BrowsableItem;
import app.browser.ObjectHolder;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.MediaType;
import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.ThumbnailLoader;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import app.model.ActionTask;
import app.model.TransferException;

public class FtpFileEntry extends FileEntry {

    private BaseExplorerFragment host;

    private FtpClient client;

    private FTPFile entry;

    private String name;

    private String subtitle;

    private String sizeText;

    private String dateText;

    /**
     * Makes a folder entry from a path alone, with no FTPFile; getParentEntry builds parents this
     * way. A blank last name segment is shown as the path separator.
     */
    public FtpFileEntry(BaseExplorerFragment host, FtpClient client, String path) {
        super(host.getContext());
        this.host = host;
        this.client = client;
        this.path = path;
        this.directory = true;
        this.name = new StorageFile(path).getName();
        this.baseName = AppUtils.isBlank(name) ? File.separator : name;
    }

    public FtpFileEntry(FtpFileEntry parent, FTPFile entry) {
        this(parent.host, parent.client, parent.getPath(), entry);
    }

    public FtpFileEntry(BaseExplorerFragment host, FtpClient client, String path, FTPFile entry) {
        super(host.getContext());
        this.host = host;
        this.client = client;
        this.entry = entry;
        // Only the last segment of the listed name is kept, and the path joins the given parent
        // path with it.
        this.name = new StorageFile(entry.getName()).getName();
        this.path = new StorageFile(path, name).getPath();
        this.modified = entry.getTimestamp().getTimeInMillis();
        this.hidden = false;

        directory = entry.isDirectory();
        symlink = entry.isSymbolicLink();
        // The flags come from the user access group, using Commons Net's numbering for read, write
        // and execute.
        canRead = entry.hasPermission(0, 0);
        canWrite = entry.hasPermission(0, 1);
        canExecute = entry.hasPermission(0, 2);
        // permissionString reads entry, so it must run after entry is assigned above.
        subtitle = permissionString();

        if(!directory) {
            baseName = FileUtils.stripExtension(name);
            extension = FileUtils.extensionOf(name);
            length = entry.getSize();
            String mimeType = FileUtils.mimeTypeOfName(extension);
            MediaType type = FileUtils.mediaTypeOfName(mimeType);
            ThumbnailRequest thumbnailRequest = new ThumbnailRequest(type != null ? type.value : 0,
                    ThumbnailRequest.formatForName(extension), this.path, this);
            this.info = thumbnailRequest;
            sizeText = FileUtils.formatSizeIn(length, null, AppUtils.defaultSpanCount);
        } else {
            baseName = name;
            // Folders show a fixed folder label instead of a size.
            sizeText = getContext3().getString(R.string.folder);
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
    protected String permissionString() {
        // Uses the first whitespace-separated token of the raw listing line; for example,
        // "drwxr-xr-x 1 user group 0 ..." gives "drwxr-xr-x". A blank listing or token falls back
        // to the base string.
        String permission = entry.getRawListing();

        if(! AppUtils.isBlank(permission)) {
            permission = permission.split("\\s|\\t")[0];
        } else {
            permission = null;
        }

        return AppUtils.isBlank(permission) ? super.permissionString() : permission;
    }

    /**
     * Returns null when no connection is given or the connection reports the request as
     * unsuccessful. If openStream throws, the result stays null. Closing the returned stream
     * completes the transfer.
     */
    public InputStream openStream(FTPClient client) {
        InputStream is = null;
        if(client != null) {
            try {
                is = client.retrieveFileStream(path);
                // Commons Net needs completePendingCommand after a retrieveFileStream stream is
                // closed before the connection takes another command. The finally makes it run
                // even when close throws.
                if (is != null) is = new FilterInputStream(is) {
                    @Override
                    public void close() throws IOException {
                        try { super.close(); } finally { client.completePendingCommand(); }
                    }
                };
            } catch (Exception e) {
                new StringBuilder().append("retrieveFileStream failed: ").append(path);
            }
        }

        return is;
    }

    @Override
    public FtpFileEntry getParentEntry() {
        // Builds a fresh folder entry from the parent path instead of keeping a link, so it has no
        // FTPFile. It is null when the path has no parent.
        FtpFileEntry parent = null;
        StorageFile parentFile = new StorageFile(path).getParentFile();
        if(parentFile != null) {
            parent = new FtpFileEntry(host, client, parentFile.getPath());
        }
        return parent;
    }

    public List collectChildren(FTPClient client, ToggleState cancelSignal) throws IOException {
        List list = new ArrayList();

        // A cancel stops the loop and returns the entries made so far. Each child is built with
        // this entry as parent, so its path extends this path.
        for (FTPFile info : FtpClient.listFiles(client, path, cancelSignal)) {
            if (cancelSignal != null && cancelSignal.isEnabled())
                break;

            FileEntry entry = new FtpFileEntry(this, info);
            list.add(entry);
        }

        return list;
    }

    @Override
    public FtpFileEntry[] listChildren(ToggleState cancelSignal) throws Exception {
        List list = new ArrayList();
        // Errors from the callback are stored here and rethrown after connectAsync returns.
        final ObjectHolder<Exception> holder = new ObjectHolder<>();
        client.connectAsync(new ActionTask() {
            @Override
            public void run(FTPClient client) {
                try {
                    list.addAll(collectChildren(client, cancelSignal));
                } catch (Exception e) {
                    // A failed listing shows the user which path failed before the error is
                    // stored.
                    host.getMessenger().showLongToast(context.getString(R.string.access_failed) + ":\n" + path);
                    holder.setValue(e);
                }
            }

            @Override
            public void onDone() {
                holder.setValue(new TransferException("connection fails"));
            }
        });

        if(holder.getValue() != null) {
            throw holder.getValue();
        }

        return (FtpFileEntry[]) list.toArray(new FtpFileEntry[0]);
    }

    @Override
    public InputStream getInputStream() {
        // Folders have no content stream and return null. Otherwise the result is what openStream
        // produced in the callback, which is null on failure.
        if(directory) return null;
        final ObjectHolder<InputStream> holder = new ObjectHolder<>();
        client.connectAsync(new ActionTask() {
            @Override
            public void run(FTPClient client) {
                holder.setValue(openStream(client));
            }
        });

        return holder.getValue();
    }

    @Override
    public boolean isParentOf(BrowsableItem entry) {
        // Descent is tested, not direct parenthood, so any longer path under this one matches.
        // The entry itself and non-directories never match.
        return directory && entry.getPath().startsWith(path.endsWith("/") ? path : path + "/") && !entry.getPath().equals(path);
    }

    @Override
    public String getName2() {
        return context.getString(R.string.ftp_server);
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
    public FileEntry[] listChildren2(ToggleState cancelSignal) throws Exception {
        return listChildren(cancelSignal);
    }

    @Override
    public BrowsableItem getParent2() {
        return getParentEntry();
    }
}
