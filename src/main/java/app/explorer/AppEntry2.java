/*
 * Presents installed applications as a two-level browsable tree. The root entry is made from a
 * label alone and has no parent and an empty path. Its listChildren asks AppUtils for the
 * installed apps and wraps each one in a child entry backed by that app's APK file. Each child
 * reads file facts from the APK, and version and update time from PackageInfo when that is
 * available. It also builds its size and date strings up front, so the bind methods only set text.
 */
package app.explorer;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.analysis.BaseExplorerFragment;
import app.browser.BrowsableItem;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.MediaType;
import app.files.ChooserActions;
import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.ThumbnailLoader;

public class AppEntry2 extends BrowsableItem {
    private BaseExplorerFragment browser;
    private ApplicationInfo applicationInfo;
    private PackageInfo packageInfo;
    private String versionName;
    private String dateText;
    private String sizeText;
    private AppEntry2 parent;
    private StorageFile apkFile;

    /**
     * Root constructor: the label becomes the display name and the entry is a directory with an
     * empty path. applicationInfo, packageInfo and apkFile stay null.
     */
    public AppEntry2(BaseExplorerFragment browser2, String root) {
        super(browser2.getContext());
        browser = browser2;
        baseName = root;
        directory = true;
        path = "";
    }

    /**
     * Child constructor. The path, modified time, hidden and symlink flags and length all come
     * from the APK at publicSourceDir, while the display name is the app's label from the
     * PackageManager.
     */
    public AppEntry2(AppEntry2 parent2, ApplicationInfo appInfo) {
        super(parent2.browser.getContext());
        browser = parent2.browser;
        parent = parent2;
        applicationInfo = appInfo;
        apkFile = new StorageFile(appInfo.publicSourceDir);
        path = apkFile.getAbsolutePath();
        modified = apkFile.lastModified();
        hidden = apkFile.isHidden();
        symlink = FileUtils.isSymlink(apkFile);
        baseName = appInfo.loadLabel(browser.getContext().getPackageManager()).toString();
        length = apkFile.length();
        info = new ThumbnailRequest(MediaType.APP.value, Bitmap.CompressFormat.PNG, path);
        packageInfo = AppUtils.getPackageInfoOrNull(browser.getContext(), appInfo.packageName);
        // Without package info the version text is an empty string.
        versionName = packageInfo != null ? packageInfo.versionName : "";
        sizeText = FileUtils.formatSizeIn(length, null, AppUtils.defaultSpanCount);
        PackageInfo installedInfo = packageInfo;
        // The date shown is the package's last update time when package info was found, and
        // otherwise the APK file's modification time.
        dateText = FileUtils.formatDateMillis(installedInfo != null ? installedInfo.lastUpdateTime : modified);
    }

    @Override
    public BrowsableItem getParent2() {
        return parent;
    }

    @Override
    public boolean isParentOf(BrowsableItem entry) {
        return entry.getParent2() == this;
    }

    @Override
    public boolean applyThumbnail(ImageView imageView) {
        return false;
    }

    @Override
    public boolean applyIcon(ImageView imageView) {
        Drawable ic = ThumbnailLoader.getApkIcon(imageView.getContext(), path);
        if (ic == null) {
            return false;
        }
        imageView.setImageDrawable(ic);
        return true;
    }

    /**
     * The root always exists; a child exists only while its APK file exists.
     */
    @Override
    public boolean exists2() {
        if (parent == null) {
            return true;
        }
        return apkFile.exists();
    }

    /**
     * The loop stops early once the cancellation toggle is enabled and returns the apps collected
     * so far. Null ApplicationInfo items are skipped, and every child gets this entry as its
     * parent.
     */
    @Override
    public BrowsableItem[] listChildren(ToggleState cancellation) {
        List entries = new ArrayList();
        List apps = AppUtils.getInstalledApps(context.getPackageManager());
        for (int i = 0; i < apps.size() && (cancellation == null || !cancellation.isEnabled()); i++) {
            ApplicationInfo app = (ApplicationInfo) apps.get(i);
            if (app != null) {
                entries.add(new AppEntry2(this, app));
            }
        }
        return (BrowsableItem[]) entries.toArray(new AppEntry2[0]);
    }

    /**
     * Precondition: call this on a child entry, because the root's applicationInfo is null.
     */
    @Override
    public void prepare() {
        AppUtils.openAppSettings(context, applicationInfo.packageName);
    }

    @Override
    public void release() {
        ChooserActions.launchFileIntent(context, apkFile, true);
    }

    @Override
    public void bindSize(TextView sizeTv) {
        sizeTv.setText(sizeText);
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    @Override
    public void bindDate(TextView dateTv) {
        dateTv.setText(dateText);
    }

    /**
     * Shows the version name, not the app label, in this text view.
     */
    @Override
    public void bindName(TextView nameTv) {
        nameTv.setText(versionName);
    }

    public StorageFile getApkFile() {
        return apkFile;
    }

    /**
     * Notifies the browser that this entry was selected, then always reports it readable.
     */
    @Override
    public boolean canRead() {
        browser.onFileSelected(this);
        return true;
    }
}
