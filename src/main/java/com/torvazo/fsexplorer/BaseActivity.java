/*
 * Shared base for the app's activities: it sets up locale, theme and common singletons on
 * creation, and runs the storage-permission flow. On Android 11 and later,
 * requestStoragePermission sends the user to the all-files-access settings screen with request
 * code 204, and onActivityResult then re-checks through ensurePermissions. Older versions ask at
 * runtime through EasyPermissions with code 201, and its callbacks either call onPermissionsReady
 * or finish the activity. Subclasses override onPermissionsReady and call setupToolbar or
 * setupFooter only after their content view holds the headerLayout and footerLayout ids. The
 * storageGranted flag set in onCreate also decides whether a hidden theme may stay selected.
 */
package com.torvazo.fsexplorer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.common.Action;
import app.model.AppTheme;
import app.database.AppDatabase;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.DialogUtils;
import app.files2.LogUtil;
import app.files2.Reflection;
import app.files2.ToastHandler;
import app.browser.NotificationBuilder;
import app.ui.ActionBarHelper;
import pub.devrel.easypermissions.EasyPermissions;

import com.torvazo.common.comps.HeaderLayout;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity
        implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = BaseActivity.class.getName();
    protected HeaderLayout headerLayout;
    protected HeaderLayout footerLayout;
    protected ToastHandler storageHelper;
    protected ActionBarHelper actionBarHelper;
    protected View toolbarView;
    protected ImageView toolBarMenuIcon;
    protected LinearLayout titleContainer;
    protected TextView titleView;
    protected ProgressBar progressBar;
    protected AppDatabase appConfig;
    protected AppPrefs prefs;
    /**
     * Read from the globalDark theme attribute in onCreate, after setTheme, so it reflects the
     * theme that was actually applied.
     */
    protected boolean isGlobalDark;

    /**
     * Set in onCreate from AppUiHelper.isPremiumSubscribed, not from any storage check; when
     * false, a hidden theme is replaced with DARK.
     */
    private boolean storageGranted;
    private boolean permissionGranted;

    /**
     * Holds AppUtils.isRtlContext for this activity; when true, setupToolbar forces the toolbar
     * left-to-right and flips its margins.
     */
    protected boolean hasLargeLayout;
    protected long startTime;

    /**
     * True when either flag is set; permissionGranted changes only through setPermissionGranted.
     */
    public boolean hasAnyAccess() {
        return permissionGranted || storageGranted;
    }

    protected void setupFooter() {
        footerLayout = findViewById(R.id.footerLayout);
    }

    public boolean isStorageGranted() {
        return this.storageGranted;
    }

    protected boolean isPermissionGranted() {
        return this.permissionGranted;
    }

    /**
     * Hook run once storage access is confirmed; the default does nothing.
     */
    protected void onPermissionsReady() {
    }

    protected void setStorageGranted(boolean granted) {
        storageGranted = granted;
    }

    protected void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is replaced before super attaches it, so resources resolve through
        // AppUiHelper's locale context.
        super.attachBaseContext(AppUiHelper.getLocaleContext(base));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 204 is the request code used when opening the all-files-access settings; resultCode is
        // ignored and the real access state is checked instead.
        switch (requestCode) {
            case 204:
                ensurePermissions();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void requestStoragePermission() {
        // From Android 11 on, broad file access is granted on a system settings screen rather than
        // through a runtime permission dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final ExtendedAlertDialog dialog =
                    ExtendedAlertDialog.createWithMessage(BaseActivity.this,
                            getString(R.string.permission_all_files_title),
                            getString(R.string.permission_all_files_message));
            DialogUtils.addAcceptButton(dialog, getString(R.string.go_to_settings),
                    new Action.BooleanAction() {
                        @Override
                        public boolean execute() {
                            try {
                                startActivityForResult(new Intent(
                                                android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION),
                                        204);
                            } catch (RuntimeException e) {
                                // If no activity can handle the settings intent, the current state
                                // is checked at once, which finishes the activity unless access is
                                // already held.
                                ensurePermissions();
                            }
                            return true;
                        }
                    });

            // Cancelling still checks access, so declining closes the activity unless access was
            // already granted.
            DialogUtils.setCancelAction(dialog, new Action() {
                @Override
                public void execute() {
                    ensurePermissions();
                }
            });
            dialog.show();
        } else {
            // Request code 201 links this request to onPermissionsGranted and onPermissionsDenied
            // below.
            EasyPermissions.requestPermissions(this,
                    getString(R.string.this_app_needs_to_access_your_storage),
                    201,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Uses the same version split as requestStoragePermission, so the check matches the kind of
     * access that was requested.
     */
    protected boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return EasyPermissions.hasPermissions(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Besides the code-201 grant callback, this is the only path to onPermissionsReady; any other
     * outcome shows a toast and closes the activity.
     */
    protected void ensurePermissions() {
        if (hasStoragePermission()) {
            onPermissionsReady();
        } else {
            AppUtils.showLongToast(BaseActivity.this,
                    getString(R.string.this_app_can_not_work_without_required_permissions));
            finish();
        }
    }

    @Override
    public void onPermissionsGranted(int i, List list) {
        // Grants for other request codes are ignored.
        switch (i) {
            case 201:
                onPermissionsReady();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int i, List list) {
        switch (i) {
            case 201:
                AppUtils.showLongToast(BaseActivity.this,
                        getString(R.string.this_app_can_not_work_without_required_permissions));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creation time in milliseconds, kept for subclasses; nothing in this class reads it.
        startTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            try {
                Reflection.invokeStatic(StrictMode.class, "disableDeathOnFileUriExposure");
            } catch (Exception e) {
            }
        }
        LogUtil.setEnabled(false);
        appConfig = AppDatabase.getInstance();
        prefs = AppPrefs.getInstance();
        storageHelper = new ToastHandler(MyApp.getContext());
        storageGranted = AppUiHelper.isPremiumSubscribed(this);
        hasLargeLayout = AppUtils.isRtlContext(this);
        AppTheme theme = prefs.getTheme();
        // Hidden themes are only kept while storageGranted is true; otherwise DARK is stored in
        // the preferences and used instead.
        if (!storageGranted && theme.isHidden()) {
            theme = AppTheme.DARK;
            prefs.setTheme(theme);
            prefs.commit2();
        }
        // The theme must be set before the styled attribute is read below, and before subclasses
        // inflate views.
        setTheme(theme.themeRes);
        setTitle(null);
        final TypedArray a = obtainStyledAttributes(new int[]{R.attr.globalDark});
        isGlobalDark = a.getBoolean(0, false);
        a.recycle();

        // Registered through a static call on every creation; it maps DIALOG_ICON and
        // TASK_BAR_ICON to AppUiHelper icons drawn for this activity and returns null for any
        // other type.
        NotificationBuilder.setIconProvider(new NotificationBuilder.IconProvider() {
            @Override
            public Drawable provideIcon(NotificationBuilder.IconType iconType, int resId) {
                switch (iconType) {
                    case DIALOG_ICON:
                        return AppUiHelper.getDefaultBodyIcon(BaseActivity.this, resId);
                    case TASK_BAR_ICON:
                        return AppUiHelper.getGridBodyIcon(BaseActivity.this, resId);
                }
                return null;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions dispatch the result to onPermissionsGranted or
        // onPermissionsDenied with the original request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void clearFragments() {
        // Each fragment is removed in its own transaction; commitAllowingStateLoss lets this run
        // even after state has been saved, at the cost of losing that removal on restore.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    protected void setupToolbar() {
        headerLayout = findViewById(R.id.headerLayout);
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent; it becomes the left view of headerLayout at the end of this
        // method.
        toolbarView = inflater.inflate(R.layout.toolbar_title, null);

        toolBarMenuIcon = toolbarView.findViewById(R.id.toolBarMenu);
        titleContainer = toolbarView.findViewById(R.id.toolBarTitleContainer);
        titleView = toolbarView.findViewById(R.id.toolBarTitle);
        progressBar = toolbarView.findViewById(R.id.toolBarProgress);
        if (hasLargeLayout) {
            // 0 is ViewCompat.LAYOUT_DIRECTION_LTR, so the toolbar keeps a left-to-right order
            // even in an RTL context.
            ViewCompat.setLayoutDirection(toolbarView, 0);
            AppUtils.flipViewMargins(toolBarMenuIcon, true);
            AppUtils.flipViewMargins(progressBar, true);
        }
        headerLayout.setLeftView(toolbarView);
        actionBarHelper = new ActionBarHelper(this);
        actionBarHelper.setTitle(getString(R.string.app_name));
    }
}
