/*
 * Models one row of an app or storage-analysis listing in two forms. The three-argument
 * constructor makes a group node for an AnalysisType, and its listChildren asks the
 * StorageAnalyzer for that type's result and wraps each AppEntryBuilder in a child entry. Children
 * built from a builder carry no filter, so they list nothing. They take their name, size, date and
 * icon from the builder's file, ApplicationInfo or AppIconInfo. Opening a child that holds an
 * ApplicationInfo shows that app's settings instead of the default open action.
 */
package app.explorer;

import android.content.pm.ApplicationInfo;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import app.analysis.BaseExplorerFragment;
import app.analyzer.StorageAnalyzer;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.files.ChooserActions;
import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.model.AnalysisType;

public class AppEntry extends FolderBase {

    private StorageAnalyzer appManager;

    private AnalysisType appFilter;

    private ApplicationInfo appInfo;

    private AppIconInfo iconInfo;

    private StorageFile packageFile;

    private int iconRes;

    private long size, modified2;

    private boolean previousHidden;

    private String tag;

    public AppEntry(BaseExplorerFragment explorer, StorageAnalyzer appManager, AnalysisType appFilter) {
        // The group node uses "/" as its path; its shown name is replaced by the filter label two
        // lines below.
        super(explorer, new StorageFile("/"));
        this.appManager = appManager;
        this.appFilter = appFilter;

        baseName = appFilter.getLabel(explorer.getContext());
    }

    public AppEntry(BaseExplorerFragment explorer, AppEntryBuilder entry) {
        super(explorer, entry.getPath());
        this.packageFile = entry.getTarget();
        this.appInfo = entry.getAppInfo();
        this.iconInfo = entry.getIconInfo();
        this.size = entry.getSize();
        this.modified2 = entry.getModified();
        this.iconRes = entry.getIconRes();
        // expandable mirrors the directory flag the base class derived from the builder's path.
        // The base hidden flag is saved for isHidden and then cleared.
        this.expandable = directory;
        this.previousHidden = hidden;
        this.hidden = false;

        if(expandable) {
            // A folder gets a size label only when size is positive, so a size of 0 leaves
            // sizeLabel as the base set it. A non-folder stores size as its length instead.
            if(size > 0) {
                sizeLabel = FileUtils.formatSizeIn(size, null, AppUtils.defaultSpanCount);
            }
        } else {
            super.length = this.size;
        }

        if(modified2 > 0) {
            dateLabel = FileUtils.formatDateMillis(modified2);
        }

        // When a target file is set, its name replaces the one taken from path. Files are split by
        // FileUtils into base name and extension, while directories keep the whole name.
        if(packageFile != null) {
            String name = packageFile.getName();
            if(!directory) {
                baseName = FileUtils.stripExtension(name);
                extension = FileUtils.extensionOf(name);
            } else baseName = name;
        }

        // Icon info is applied last and overrides the labels taken from packageFile. Its description
        // fills the size slot and its package name fills the date slot.
        if(iconInfo != null) {
            baseName = iconInfo.getLabel();
            tag = iconInfo.getTag();
            sizeLabel = iconInfo.getDescription();
            dateLabel = iconInfo.getPackageName();

            if(iconInfo.getIcon() != null) {
                info = new ThumbnailRequest(0, null, null);
            }

            // Only entries with icon info get a non-null tag; an absent tag becomes the empty
            // string.
            if(tag == null) tag = "";
        }
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public boolean isHidden() {
        return previousHidden;
    }

    public StorageFile getPackageFile() {
        return packageFile;
    }

    public long getSize() {
        return size;
    }

    @Override
    public boolean loadThumbnail(ImageView view) {
        // An app icon drawable takes precedence over the base thumbnail; applyIcon makes the same
        // check.
        if(iconInfo != null && iconInfo.getIcon() != null) {
            view.setImageDrawable(iconInfo.getIcon());
            return true;
        }

        return super.loadThumbnail(view);
    }

    @Override
    public boolean applyThumbnail(ImageView view) {
        // A non-zero resource id from the builder is drawn padded; 0 means none and falls through
        // to the base.
        if(iconRes != 0) {
            ChooserActions.setIconPadded(view, iconRes);
            return true;
        }

        return super.applyThumbnail(view);
    }

    @Override
    public boolean applyIcon(ImageView view) {
        if(iconInfo != null && iconInfo.getIcon() != null) {
            view.setImageDrawable(iconInfo.getIcon());
            return true;
        }

        return super.applyIcon(view);
    }

    @Override
    public void prepare() {
        // Entries with ApplicationInfo open the settings page for their package and skip the base
        // prepare.
        if(appInfo != null) {
            AppUtils.openAppSettings(context, appInfo.packageName);
            return;
        }

        super.prepare();
    }

    @Override
    public AppEntry[] listChildren(ToggleState cancelSignal) {
        List list = new ArrayList();

        // Only group nodes have a filter, so child entries return an empty array.
        if(appFilter != null) {
            // init and the cancel signal are set up before getResult reads the filter's result; a
            // null result yields an empty array.
            appManager.init();
            appManager.setCancelSignal(cancelSignal);
            SortableEntry info = appManager.getResult(appFilter);
            if (info != null) {
                List<AppEntryBuilder> children = info.getChildren();
                for (AppEntryBuilder child : children) {
                    // A cancel stops the loop and returns the children built so far.
                    if (cancelSignal != null && cancelSignal.isEnabled()) {
                        break;
                    }

                    list.add(new AppEntry(explorer, child));
                }
            }
        }

        return (AppEntry[]) list.toArray(new AppEntry[0]);
    }
}
