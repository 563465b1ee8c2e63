/*
 * Wraps one Google Drive file for the browser, building a slash-separated display path from its
 * chain of parent entries. Special ids get fixed icons: the drive id from DriveAccess and the
 * fictitious SharedWithMe, Starred and Bin ids. The nearest special ancestor becomes rootId, which
 * decides the expandable flag and the badge applyThumbnail draws. Listing, streaming and opening
 * go through DriveAccess callbacks, and each child shares its parent's DriveAccess. Size, date and
 * owner texts are formatted once in the constructor; the bind methods only copy them into views.
 */
package app.explorer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.Permission;
import com.google.api.services.drive.model.User;
import com.torvazo.fsexplorer.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.browser.BrowsableItem;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.MediaType;
import app.files.ChooserActions;
import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.ThumbnailLoader;

public class DriveFileEntry extends FileEntry {

    private final DriveAccess driveAccess;

    private final DriveFileEntry parent;

    private final File driveFile;

    private String rootId;

    private String subtitle;

    private String sizeText;

    private String dateText;

    /**
     * Callbacks for Drive work. listFiles returns a folder's children, openStream reads a file's
     * content, getId2 gives the id compared against the special ids, and canRead invokes
     * openDrive.
     */
    public interface DriveAccess {

        void openDrive(DriveFileEntry rootEntry);

        Context getContext();

        String getId2();

        List listFiles(File file) throws IOException;

        InputStream openStream(File file);
    }

    public DriveFileEntry(DriveAccess driveAccess, DriveFileEntry parent, File file) {
        super(driveAccess.getContext());
        this.driveAccess = driveAccess;
        this.parent = parent;
        this.driveFile = file;
        // buildPath must run before expandable is computed, because it fills rootId.
        buildPath();
        modified = getModifiedMillis(file);
        hidden = false;
        canWrite = true;
        directory = isFolder(file);
        // rootId is non-null only when some ancestor has a special id, so a folder with no special
        // ancestor is never expandable here.
        expandable = directory && "fictitiousBin".equals(rootId);
        // Shows at most one owner; for example, owners A and B give "A, ..".
        subtitle = ownerNames(file, 1, ", ");

        if(!directory) {
            baseName = FileUtils.stripExtension(file.getName());
            extension = FileUtils.extensionOf(file.getName());
            // Drive may report no size, and null becomes 0.
            length = file.getSize() == null ? 0 : file.getSize();
            String mimeType = FileUtils.mimeTypeOfName(extension);
            MediaType type = FileUtils.mediaTypeOfName(mimeType);
            // The thumbnail request carries the Drive id and the Drive File object instead of a
            // path.
            ThumbnailRequest thumbnailRequest = new ThumbnailRequest(type != null ? type.value : 0,
                    ThumbnailRequest.formatForName(extension), file.getId(), file);
            this.info = thumbnailRequest;
            sizeText = FileUtils.formatSizeIn(length, null, AppUtils.defaultSpanCount);
        } else {
            baseName = file.getName();
        }

        if(modified > 0) {
            dateText = FileUtils.formatDateMillis(modified);
        }

        // Passes false for fictitiousRoot and the three fictitious special folders. The drive id
        // itself is not root-like, because isRootLike checks with a null drive id.
        setVisible(isRealId(file.getId()));
    }

    /**
     * Walks parent links to the top and stores them nearest-first, then iterates in reverse so
     * names are appended top-down. For example, parents "My Drive" then "Docs" and file "a.txt"
     * give "My Drive/Docs/a.txt". A slash is added only when a name does not already end in one.
     */
    private void buildPath() {
        StringBuilder builder = new StringBuilder();
        List<File> list = new ArrayList<>();

        DriveFileEntry entry = parent;
        while(entry != null) {
            list.add(entry.driveFile);
            entry = entry.parent;
        }

        for(int i = list.size() -1; i >= 0; i--) {
            File file = list.get(i);
            builder.append(file.getName());

            if(builder.charAt(builder.length() -1) != '/') {
                builder.append('/');
            }

            // Later matches overwrite earlier ones, so rootId ends as the special ancestor closest
            // to this file. The file's own id is not checked.
            if(isSpecialId(file.getId(), driveAccess.getId2())) {
                rootId = file.getId();
            }
        }

        builder.append(driveFile.getName());
        path = builder.toString();
    }

    /**
     * Falls back to the trash time and then to 0, which the constructor treats as no date.
     */
    public static long getModifiedMillis(File file) {
        return file.getModifiedTime() != null ? file.getModifiedTime().getValue() :
                (file.getTrashedTime() != null ? file.getTrashedTime().getValue() : 0);
    }

    /**
     * Joins display names, stopping after expectedCount of them and appending separator plus ".."
     * when more exist. With owners A, B, C, an expectedCount of 1 gives "A, ..", 2 gives "A, B,
     * .." and 3 gives "A, B, C". An expectedCount of 0 or less never reaches the stop check, so
     * every name is joined. No owners gives the empty string.
     */
    public static String ownerNames(File file, int expectedCount, String separator) {
        StringBuilder subtitle = new StringBuilder();

        List<User> owners = file.getOwners();
        if(owners != null) {
            for(int i = 0; i < owners.size(); i++) {
                User owner = owners.get(i);
                subtitle.append(owner.getDisplayName());

                if(i == expectedCount - 1) {
                    if(owners.size() > expectedCount) {
                        subtitle.append(separator);
                        subtitle.append("..");
                    }
                    break;
                }

                if(i < owners.size() - 1) {
                    subtitle.append(separator);
                }
            }
        }

        return subtitle.toString();
    }

    /**
     * Uses the same truncation rule as ownerNames. A permission with no display name is labelled
     * from its type. "anyone" becomes the public-on-the-web text when file discovery is allowed
     * and the anyone-with-the-link text otherwise; other types become the unknown text.
     */
    public static String permissionNames(Context context, File file, int expectedCount, String separator) {
        StringBuilder permissionString = new StringBuilder();

        List<Permission> permissions = file.getPermissions();
        if(permissions != null) {
            for(int i = 0; i < permissions.size(); i++) {
                Permission permission = permissions.get(i);
                String name = permission.getDisplayName();
                if(name == null) {
                    String type = permission.getType();
                    Boolean discoverable = permission.getAllowFileDiscovery();

                    name = "anyone".equals(type) ? context.getString(
                            discoverable != null && (boolean) discoverable ?
                                    R.string.public_on_the_web : R.string.anyone_with_the_link) :
                            context.getString(R.string.unknown);
                }

                permissionString.append(name);

                if(i == expectedCount - 1) {
                    if(permissions.size() > expectedCount) {
                        permissionString.append(separator);
                        permissionString.append("..");
                    }
                    break;
                }

                if(i < permissions.size() - 1) {
                    permissionString.append(separator);
                }
            }
        }

        return permissionString.toString();
    }

    public static boolean isFolder(File file) {
        return file.getMimeType().equals("application/vnd.google-apps.folder");
    }

    public static boolean isRealId(String id) {
        return !isRootLike(id);
    }

    public static boolean isRootLike(String id) {
        return id.equals("fictitiousRoot") || isSpecialId(id, null);
    }

    /**
     * driveId lets callers also match the account's drive id; with null only the three fictitious
     * folder ids match.
     */
    public static boolean isSpecialId(String id, String driveId) {
        return id.equals(driveId) || id.equals("fictitiousSharedWithMe") || id.equals("fictitiousStarred") || id.equals("fictitiousBin");
    }

    @Override
    public boolean loadThumbnail(ImageView view) {
        // Each special id gets a fixed icon. Ordinary files return false without trying any other
        // thumbnail source.
        if(getIdentity().equals(driveAccess.getId2())) {
            view.setImageResource(R.drawable.ic_google_my_drive);
            return true;
        }
        else if(getIdentity().equals("fictitiousSharedWithMe")) {
            view.setImageResource(R.drawable.ic_google_shared_with_me);
            return true;
        }
        else if(getIdentity().equals("fictitiousStarred")) {
            view.setImageResource(R.drawable.ic_google_starred);
            return true;
        }
        else if(getIdentity().equals("fictitiousBin")) {
            view.setImageResource(R.drawable.ic_google_bin);
            return true;
        }

        return false;
    }

    @Override
    public boolean applyThumbnail(ImageView view) {
        // At most one badge is drawn, chosen in the order shared, starred, trashed. A badge is
        // skipped when the entry already sits under the matching special root; for example, a
        // starred file under fictitiousStarred gets no star. Entries with no special ancestor get
        // no badge.
        if(rootId != null) {
            if (! rootId.equals("fictitiousSharedWithMe") && driveFile.getShared() != null && driveFile.getShared()) {
                ChooserActions.setIconPadded(view, R.drawable.ic_share_mark);
                return true;
            } else if (! rootId.equals("fictitiousStarred") && driveFile.getStarred() != null && driveFile.getStarred()) {
                ChooserActions.setIconPadded(view, R.drawable.ic_star_mark);
                return true;
            } else if (! rootId.equals("fictitiousBin") && driveFile.getTrashed() != null && driveFile.getTrashed()) {
                ChooserActions.setIconPadded(view, R.drawable.ic_delete_mark);
                return true;
            }
        }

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
    public void onRecycle() {
        AppUtils.showLongToast(context, context.getString(R.string.current_directory_is_recycle_bin));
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
        // The name slot shows the owner names computed in the constructor.
        view.setText(subtitle);
    }

    @Override
    public FileEntry[] listChildren2(ToggleState cancelSignal) throws IOException {
        // Files have no children and return null rather than an empty array.
        if(! directory) return null;

        List list = new ArrayList();
        List<File> files = driveAccess.listFiles(driveFile);

        if(files != null) {
            for(File file : files) {
                // A cancel stops the loop and returns the children created so far. Each child gets
                // this entry as parent, so its path extends this one.
                if (cancelSignal != null && cancelSignal.isEnabled())
                    break;
                list.add(new DriveFileEntry(driveAccess, this, file));
            }
        }

        return (FileEntry[]) list.toArray(new DriveFileEntry[0]);
    }

    @Override
    public FileEntry getParentEntry() {
        return parent;
    }

    public File getDriveFile() {
        return driveFile;
    }

    @Override
    public boolean isParentOf(BrowsableItem entry) {
        // Matches any longer path under this one, not only direct children. The entry itself
        // never matches.
        return directory && entry.getPath().startsWith(path.endsWith("/") ? path : path + "/") && !entry.getPath().equals(path);
    }

    @Override
    public String getName2() {
        return context.getString(R.string.google_drive);
    }

    @Override
    public boolean canRead() {
        // Hands this entry to DriveAccess.openDrive and always reports true.
        driveAccess.openDrive(this);
        return true;
    }

    @Override
    public String getFullName() {
        return driveFile.getName();
    }

    @Override
    public InputStream getInputStream() {
        return driveAccess.openStream(driveFile);
    }

    @Override
    public String getIdentity() {
        // The Drive file id serves as identity, and loadThumbnail compares it against the special
        // ids.
        return driveFile.getId();
    }

    @Override
    public BrowsableItem[] listChildren(ToggleState cancelSignal) throws IOException {
        return listChildren2(cancelSignal);
    }

    @Override
    public BrowsableItem getParent2() {
        return getParentEntry();
    }
}
