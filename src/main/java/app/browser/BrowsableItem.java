/*
 * Abstract base for one entry in a browsable list. Subclasses fill the protected fields (path,
 * name parts, flags, sizes) and implement view binding, child listing and parent navigation. The
 * base class keeps list state (visible, favorite, checked, search) and read-only accessors.
 * Equality, hashing and toString all key on path: equals and hashCode go through getIdentity, so
 * two items with the same identity count as one in sets and maps, even if they are of different
 * subclasses.
 */
package app.browser;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvazo.common.beans.Search;

import app.files2.AppUtils;

public abstract class BrowsableItem {
    protected String path;
    protected String baseName;
    protected String extension;

    protected boolean broken;
    protected boolean marked;
    /**
     * Visible starts true; every other flag starts false until a subclass or setter changes it.
     */
    private boolean visible = true;
    protected boolean expandable;
    protected boolean hidden;
    protected boolean directory;
    protected boolean symlink;

    private boolean favorite;
    private Search search;
    protected long modified;
    protected long length;
    protected long childCount;

    /**
     * Starts as a request with type 0 and null fields, so getInfo returns a non-null object until
     * a subclass assigns its own request.
     */
    protected ThumbnailRequest info = new ThumbnailRequest(0, null, null, null);
    protected final Context context;
    private boolean checked;

    public BrowsableItem(Context context) {
        this.context = context;
    }

    public abstract void prepare();

    public abstract void release();

    public abstract boolean applyThumbnail(ImageView imageView);

    /**
     * The default reports that no thumbnail was loaded; subclasses that can load one override
     * this.
     */
    public boolean loadThumbnail(ImageView imageView) {
        return false;
    }

    public abstract boolean applyIcon(ImageView imageView);

    public abstract void bindName(TextView textView);

    public abstract void bindSize(TextView textView);

    public abstract void bindDate(TextView textView);

    public abstract BrowsableItem[] listChildren(ToggleState state) throws Exception;

    public abstract BrowsableItem getParent2();

    public abstract boolean isParentOf(BrowsableItem child);

    public abstract boolean exists2();

    public abstract boolean canRead();

    public void onRecycle() {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Final, so no subclass can change equality; getIdentity must return non-null, otherwise
     * equals and hashCode throw NullPointerException.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BrowsableItem)) {
            return false;
        }
        BrowsableItem i = (BrowsableItem) other;
        return getIdentity().equals(i.getIdentity());
    }

    /**
     * Appends a dot and the extension unless AppUtils.isBlank reports it blank. For example,
     * baseName "report" with extension "pdf" gives "report.pdf", and baseName "Makefile" with a
     * blank extension gives "Makefile".
     */
    public String getFullName() {
        String fullName = baseName;
        if (!AppUtils.isBlank(extension)) {
            fullName += "." + extension;
        }
        return fullName;
    }

    public long getChildCount() {
        return childCount;
    }

    /**
     * Passing false returns baseName alone, so "report.pdf" shows as "report".
     */
    public String getName3(boolean addExtension) {
        return addExtension ? getFullName() : baseName;
    }

    public Context getContext3() {
        return context;
    }

    public long getLength() {
        return length;
    }

    public String getPath() {
        return path;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public final int hashCode() {
        return getIdentity().hashCode();
    }

    /**
     * Returns the same field as getExtension.
     */
    public String getFileExtension() {
        return extension;
    }

    /**
     * Defaults to path; overriding it changes what equals and hashCode compare for every item of
     * that subclass.
     */
    public String getIdentity() {
        return path;
    }

    public long getModified() {
        return modified;
    }

    public Search getSearch() {
        return search;
    }

    public ThumbnailRequest getInfo() {
        return info;
    }

    public String getBaseName() {
        return baseName;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isBroken() {
        return broken;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isExpandable() {
        return expandable;
    }

    /**
     * Reads the same hidden flag as isHidden.
     */
    public boolean isHiddenFile() {
        return hidden;
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSymlink() {
        return symlink;
    }

    public String toString() {
        return path;
    }
}
