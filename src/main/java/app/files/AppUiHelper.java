/*
 * Static helpers for the file-explorer UI. Theme colour lookups are resolved once and kept in
 * static fields, and the icon methods combine them with tintDrawable to build tinted drawables.
 * Other methods build intents for ChooserActivity, the settings activities and MainActivity, or
 * start TaskService and BackgroundService through startServiceSafely. The rest checks input with
 * toasts, stores purchase flags in AppDatabase, hands out two shared thumbnail caches and queries
 * MediaStore for file paths. It also matches folders to installed packages and formats dates, time
 * spans, sizes and notification text.
 */
package app.files;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.torvazo.fsexplorer.BackgroundService;
import com.torvazo.fsexplorer.ChooserActivity;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.SecondaryActivity;
import com.torvazo.fsexplorer.TaskService;
import com.torvazo.fsexplorer.TertiaryActivity;

import app.analysis.BaseExplorerFragment;
import app.browser.ConfigValue;
import app.browser.NotificationBuilder;
import app.browser.OperationStatus;
import app.browser.StorageRoot;
import app.common.ChooserSession;
import app.common.ThumbnailCache;
import app.common.ThumbnailStore;
import app.database.AppDatabase;
import app.database.ThumbnailDatabase;
import app.explorer.PickerOptions;
import app.files2.AppUtils;
import app.files2.BitmapDrawableCache;
import app.files2.FileUtils;
import app.files2.ImageLoaderAdapter;
import app.files2.StorageFile;
import app.files2.UriPaths;
import app.model.LibraryType;
import app.model.LoadMode;
import app.model.PreferenceKey;
import app.model.ServiceAction;
import app.model.SettingsScreen;

import cache.db.ConfigDatabase;

import drawables.DrawableTintHelper;
import resources.ColorStateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class AppUiHelper {

    /**
     * Tri-state: null until hasVersionChanged first runs, then holds that first answer for the
     * rest of the process.
     */
    private static Boolean versionChanged;
    /**
     * Cached theme resource ids for the getters below; 0 means not yet resolved, so the lookup is
     * retried on the next call.
     */
    private static int tintHeaderIconRes;
    private static int tintBodyIconRes;
    private static int tintFooterIconRes;
    private static int itemCheckBackgroundRes;
    private static int highlightHeaderIconRes;
    private static int textColor3Res;
    /**
     * Shared single instances created lazily by getMemoryCache and getDiskBackedCache.
     */
    private static ThumbnailCache memoryCache, diskBackedCache;

    /**
     * Resolves the theme attribute once and caches its resource id. If the theme doesn't define
     * it, returns the transparent fallback without caching, so each later call repeats the lookup.
     */
    public static int getItemCheckBackgroundColor(Context context) {
        if (itemCheckBackgroundRes == 0) {
            // The TypedArray must be recycled right after reading index 0; the attribute array has
            // one entry, so index 0 is that attribute.
            TypedArray typedArray = context.obtainStyledAttributes(
                    new int[]{R.attr.itemCheckBackground});
            itemCheckBackgroundRes = typedArray.getResourceId(0, 0);
            typedArray.recycle();
            if (itemCheckBackgroundRes == 0) {
                return R.color.transparent;
            }
        }
        return itemCheckBackgroundRes;
    }

    /**
     * Same lazy pattern as getItemCheckBackgroundColor: cached resource id when the theme defines
     * tintHeaderIcon, otherwise white on every call.
     */
    public static int getTintHeaderIconColor(Context context) {
        if (tintHeaderIconRes == 0) {
            TypedArray typedArray = context
                    .obtainStyledAttributes(new int[]{R.attr.tintHeaderIcon});
            tintHeaderIconRes = typedArray.getResourceId(0, 0);
            typedArray.recycle();
            if (tintHeaderIconRes == 0) {
                return R.color.white;
            }
        }
        return tintHeaderIconRes;
    }

    /**
     * Cached resource id of highlightHeaderIcon, or white while the theme lacks it.
     */
    public static int getHighlightHeaderIconColor(Context context) {
        if (highlightHeaderIconRes == 0) {
            TypedArray typedArray = context
                    .obtainStyledAttributes(new int[]{R.attr.highlightHeaderIcon});
            highlightHeaderIconRes = typedArray.getResourceId(0, 0);
            typedArray.recycle();
            if (highlightHeaderIconRes == 0) {
                return R.color.white;
            }
        }
        return highlightHeaderIconRes;
    }

    /**
     * Cached resource id of textColor3, or black while the theme lacks it.
     */
    public static int getTextColor3Color(Context context) {
        if (textColor3Res == 0) {
            TypedArray typedArray = context.obtainStyledAttributes(
                    new int[]{R.attr.textColor3});
            textColor3Res = typedArray.getResourceId(0, 0);
            typedArray.recycle();
            if (textColor3Res == 0) {
                return R.color.black;
            }
        }
        return textColor3Res;
    }

    /**
     * Cached resource id of tintFooterIcon, or black while the theme lacks it.
     */
    public static int getTintFooterIconColor(Context context) {
        if (tintFooterIconRes == 0) {
            TypedArray typedArray = context.obtainStyledAttributes(
                    new int[]{R.attr.tintFooterIcon});
            tintFooterIconRes = typedArray.getResourceId(0, 0);
            typedArray.recycle();
            if (tintFooterIconRes == 0) {
                return R.color.black;
            }
        }
        return tintFooterIconRes;
    }

    /**
     * Cached resource id of tintBodyIcon, or gray while the theme lacks it.
     */
    public static int getTintBodyIconColor(Context context) {
        if (tintBodyIconRes == 0) {
            TypedArray typedArray = context
                    .obtainStyledAttributes(new int[]{R.attr.tintBodyIcon});
            tintBodyIconRes = typedArray.getResourceId(0, 0);
            typedArray.recycle();
            if (tintBodyIconRes == 0) {
                return R.color.gray;
            }
        }
        return tintBodyIconRes;
    }

    /**
     * True when the conflict policy exists with its flag set, or when any flags value above zero
     * is present. A null policy alone does not make it false.
     */
    public static boolean hasSelection(ChooserSession chooserSessions) {
        OperationStatus operationStatus = chooserSessions.getConflictPolicy();
        // && binds tighter than ||, so the null check guards only isFlagSet, and the flags test is
        // evaluated on its own.
        return (operationStatus != null && operationStatus.isFlagSet() ||
                chooserSessions.getFlags() > 0);
    }

    /**
     * Compares the stored version code with the installed one on the first call only. It then
     * writes the current code back at once, so the next process start sees no change unless the
     * app is updated again.
     */
    public static boolean hasVersionChanged(Context context) {
        if (versionChanged == null) {
            AppPrefs appPrefs = AppPrefs.getInstance();
            int currentVersion = AppUtils.getVersionCode(context);
            // The comparison must happen before setVersionCode, otherwise it would always be
            // false.
            versionChanged = appPrefs.getVersionCode() !=
                    currentVersion;
            appPrefs.setVersionCode(currentVersion);
            appPrefs.commit2();
        }
        return versionChanged;
    }

    /**
     * Copies up to limit characters and appends "..." only when characters were dropped. Example:
     * "abcdef" with limit 3 gives "abc...", and "abc" with limit 3 gives "abc". With limit 0 or
     * less, i never equals limit - 1, so the whole string is returned unchanged; null gives "".
     */
    public static String truncateWithEllipsis(String source, int limit) {
        StringBuilder result = new StringBuilder();
        if (source != null) {
            for (int i = 0; i < source.length(); i++) {
                result.append(source.charAt(i));
                if (i == limit - 1) {
                    if (source.length() > limit) {
                        result.append("...");
                    }
                    break;
                }
            }
        }
        return result.toString();
    }

    /**
     * Opens ChooserActivity for a result with ACTION_GET_CONTENT, copying only the non-null picker
     * options into the intent. The positive and negative labels travel in EXTRA_TITLE and
     * EXTRA_SUBJECT.
     */
    public static void startChooser(Activity activity, PickerOptions pickerOptions,
                                    int requestCode) {
        Intent intent = new Intent(activity, ChooserActivity.class);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (pickerOptions.getMimeType() != null) {
            intent.setType(pickerOptions.getMimeType());
        }
        if (pickerOptions.getSource() != null) {
            intent.putExtra("chooser-type", pickerOptions.getSource().code);
        }
        if (pickerOptions.getPositiveLabel() != null) {
            intent.putExtra(Intent.EXTRA_TITLE, pickerOptions.getPositiveLabel());
        }
        if (pickerOptions.getNegativeLabel() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, pickerOptions.getNegativeLabel());
        }
        if (pickerOptions.getSubtitle() != null) {
            intent.putExtra("chooser-root", pickerOptions.getSubtitle());
        }
        if (pickerOptions.getTitle() != null) {
            intent.putExtra("chooser-current", pickerOptions.getTitle());
        }
        if (pickerOptions.getExtras() != null) {
            // The caller's extras are merged last, so any key they share with the entries above
            // replaces those values.
            intent.putExtras(pickerOptions.getExtras());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Asks TaskService to enter the foreground with the given icon, title and message extras. A
     * failure to start the service is swallowed by startServiceSafely.
     */
    public static void startForegroundTask(Context context, int icon, String title, String text) {
        Intent notificationIntent = new Intent(context, TaskService.class);
        notificationIntent.setAction(ServiceAction.START_FOREGROUND.action);
        notificationIntent.putExtra("notif-icon", icon);
        notificationIntent.putExtra("notif-title", title);
        notificationIntent.putExtra("notif-message", text);
        startServiceSafely(context, notificationIntent);
    }

    /**
     * Sends the STOP_FOREGROUND action to the same service; the boolean result of
     * startServiceSafely is ignored.
     */
    public static void stopForegroundTask(Context context) {
        Intent stopIntent = new Intent(context, TaskService.class);
        stopIntent.setAction(ServiceAction.STOP_FOREGROUND.action);
        startServiceSafely(context, stopIntent);
    }

    /**
     * Loads the drawable and tints it with a colour resource id. A resId of 0 short-circuits to
     * null, so the icon getters below return null for 0.
     */
    public static Drawable getTintedDrawable(Context context, int resId, int tintColor) {
        if (resId == 0) {
            return null;
        }
        Drawable drawable = AppUtils.getDrawableCompat(context, resId);
        return tintDrawable(context, drawable, tintColor);
    }

    public static Drawable getGridBodyIcon(Context context, int resId) {
        return getTintBodyIconDrawable(context, resId);
    }

    public static Drawable getHeaderIconDrawable(Context context, int resId) {
        return AppUiHelper.getTintedDrawable(context, resId, AppUiHelper
                .getTintHeaderIconColor(context));
    }

    public static Drawable getTintBodyIconDrawable(Context context, int resId) {
        return AppUiHelper.getTintedDrawable(context, resId, AppUiHelper
                .getTintBodyIconColor(context));
    }

    public static Drawable getTextColor3Drawable(Context context, int resId) {
        return AppUiHelper.getTintedDrawable(context, resId, AppUiHelper
                .getTextColor3Color(context));
    }

    public static Drawable getFooterIconDrawable(Context context, int resId) {
        return AppUiHelper.getTintedDrawable(context, resId, AppUiHelper
                .getTintFooterIconColor(context));
    }

    public static Drawable getDefaultBodyIcon(Context context, int resId) {
        return AppUiHelper.getTintBodyIconDrawable(context, resId);
    }

    public static Drawable getFallbackBodyIcon(Context context, int resId) {
        return AppUiHelper.getTintBodyIconDrawable(context, resId);
    }

    public static Drawable getHighlightedDrawable(Context context, int resId) {
        return AppUiHelper.getTintedDrawable(context, resId, AppUiHelper
                .getHighlightHeaderIconColor(context));
    }

    public static Drawable getListBodyIcon(Context context, int resId) {
        return AppUiHelper.getTintBodyIconDrawable(context, resId);
    }

    /**
     * Picks the storage icon: removable and USB gives ic_usb, removable but not USB gives
     * ic_gb_card, and non-removable gives ic_sd_card.
     */
    public static int getStorageIcon(StorageRoot root) {
        return (root.isRemovable() ? root.isUsb() ? R.drawable.ic_usb
                : R.drawable.ic_gb_card : R.drawable.ic_sd_card);
    }

    /**
     * Rejects blank passwords and ones shorter than minLength, showing a toast for each case.
     * Example with minLength 4: "abc" shows "<invalid_password>. <minimum_characters> (4)" and
     * returns false.
     */
    public static boolean isValidPasswordLength(Context context, String password, int minLength) {
        if (AppUtils.isBlank(password)) {
            AppUtils.showLongToast(context, context.getString(R.string.invalid_password));
            return false;
        } else if (password.length() < minLength) {
            AppUtils.showLongToast(context,
                    context.getString(R.string.invalid_password) +
                            ". " + context.getString(R.string.minimum_characters) + " (" +
                            minLength + ")");
            return false;
        }
        return true;
    }

    /**
     * Applies the fixed minimum length of 4.
     */
    public static boolean isValidPassword(Context context, String password) {
        return isValidPasswordLength(context, password, 4);
    }

    /**
     * Same checks and message format as isValidPasswordLength, using the username strings.
     */
    public static boolean isValidUsernameLength(Context context, String username, int minLength) {
        if (AppUtils.isBlank(username)) {
            AppUtils.showLongToast(context, context.getString(R.string.invalid_username));
            return false;
        } else if (username.length() < minLength) {
            AppUtils.showLongToast(context,
                    context.getString(R.string.invalid_username) + ". " +
                            context.getString(R.string.minimum_characters) + " (" + minLength + ")");
            return false;
        }
        return true;
    }

    /**
     * Applies the fixed minimum length of 4.
     */
    public static boolean isValidUsername(Context context, String username) {
        return isValidUsernameLength(context, username, 4);
    }

    /**
     * The screen key is sent as the intent action so SecondaryActivity can tell which screen to
     * show. A requestCode of 0 or less starts it without expecting a result.
     */
    public static void startSecondaryActivity(Activity activity, SettingsScreen appScreen,
                                              int requestCode) {
        Intent intent = new Intent(activity, SecondaryActivity.class);
        intent.setAction(appScreen.key);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Passes requestCode 0, which takes the plain startActivity branch.
     */
    public static void launchSecondaryActivity(Activity activity, SettingsScreen appScreen) {
        startSecondaryActivity(activity, appScreen, 0);
    }

    /**
     * Same routing as startSecondaryActivity, but aimed at TertiaryActivity.
     */
    public static void startTertiaryActivity(Activity activity, SettingsScreen appScreen,
                                             int requestCode) {
        Intent intent = new Intent(activity, TertiaryActivity.class);
        intent.setAction(appScreen.key);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Starts TaskService in the foreground with icon 0 and null title and message extras.
     */
    public static void startTaskService(Context context) {
        startForegroundTask(context, 0, null, null);
    }

    /**
     * Returns false instead of throwing when startService raises a RuntimeException, so callers
     * learn whether the request was sent.
     */
    public static boolean startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    /**
     * Maps value within [minValue, maxValue] to 0..100 using float division. Example: min 10, max
     * 20, value 15 gives 0.5 * 100 = 50. When min equals max the division is by zero: value == min
     * gives NaN, which rounds to 0.
     */
    public static int toPercent(int minValue, int maxValue, int value) {
        return Math.round((float) (value - minValue) / (maxValue - minValue) * 100.0F);
    }

    /**
     * Inverse of toPercent. Example: min 10, max 20, progress 50 gives 10 * 50 / 100 + 10 = 15.
     */
    public static int fromPercent(int minValue, int maxValue, int progress) {
        return Math.round((float) (maxValue - minValue) * progress / 100.0F + minValue);
    }

    /**
     * Returns the same drawable instance after tinting it. It first treats colorRes as a
     * ColorStateList resource; if that lookup throws NotFoundException, it passes the same int
     * straight to setTint instead.
     */
    public static Drawable tintDrawable(Context context, Drawable drawable, int colorRes) {
        if (drawable == null) {
            return null;
        }
        try {
            ColorStateList colorState = ColorStateHelper.getColorStateList(context, colorRes);
            DrawableTintHelper.setTintList(drawable, colorState);
        } catch (Resources.NotFoundException e) {
            String msg = "Resource not found as ColorStateList: " + colorRes;
            DrawableTintHelper.setTint(drawable, colorRes);
        }
        return drawable;
    }

    /**
     * Wraps the context with the language stored in AppPrefs. A blank setting returns the original
     * context untouched.
     */
    public static Context getLocaleContext(Context context) {
        String localeTag = AppPrefs.getInstance().getAppLang();
        if (AppUtils.isBlank(localeTag)) {
            return context;
        }
        return AppUtils.wrapContextWithLocale(context, localeTag);
    }

    /**
     * Configures the builder as a warning and returns the same builder for chaining. The
     * notification title is "<operation>: title", with message on a second line when it is
     * non-null.
     */
    public static NotificationBuilder setWarningNotification(NotificationBuilder notification,
                                                             String title, String message) {
        String notificationTitle = notification.getContext().getString(R.string.operation) +
                ": " + title;
        if (message != null) {
            notificationTitle += "\n" + message;
        }
        notification.setDialogIcon(0)
                .setAllTitles(title).setDialogMessage(message)
                .setNotificationTitle(notificationTitle)
                .setDialogHeaderIcon(R.drawable.ic_warning)
                .setWarningIcon(R.drawable.ic_notif_warning)
                .setTaskBarAltIcon(R.drawable.ic_warning)
                .setNotificationInfo(message);
        return notification;
    }

    /**
     * Enabling stores this device's Android ID under the PREMIUM_SUBSCRIPTION key, and disabling
     * deletes the key. The stored value is what isPremiumSubscribed compares against.
     */
    public static void setPremiumSubscription(Context context, boolean enabled) {
        ConfigDatabase configDatabase = AppDatabase.getInstance();
        if (enabled) {
            String androidId = AppUtils.getAndroidId(context);
            configDatabase.saveConfig(new ConfigValue(PreferenceKey.PREMIUM_SUBSCRIPTION.value,
                    androidId));
        } else {
            configDatabase.deleteConfig(PreferenceKey.PREMIUM_SUBSCRIPTION.value);
        }
    }

    /**
     * Same scheme as setPremiumSubscription, using the NO_ADS key.
     */
    public static void setNoAdsPurchase(Context context, boolean enabled) {
        ConfigDatabase configDatabase = AppDatabase.getInstance();
        if (enabled) {
            String androidId = AppUtils.getAndroidId(context);
            configDatabase.saveConfig(new ConfigValue(PreferenceKey.NO_ADS.value,
                    androidId));
        } else {
            configDatabase.deleteConfig(PreferenceKey.NO_ADS.value);
        }
    }

    /**
     * True only when the stored PREMIUM_SUBSCRIPTION value equals this device's Android ID, so a
     * value saved on another device does not match.
     */
    public static boolean isPremiumSubscribed(Context context) {
        ConfigDatabase configDatabase = AppDatabase.getInstance();
        String androidId = AppUtils.getAndroidId(context);
        return androidId.equals(configDatabase.getConfig(PreferenceKey.PREMIUM_SUBSCRIPTION.value)
                .getString(null));
    }

    /**
     * Returns the result of fragment.isLoading(). When that is false, it shows the
     * functionality_for_premium_users toast first.
     */
    public static boolean checkPremium(BaseExplorerFragment fragment) {
        boolean isAppServiceAvailable = fragment.isLoading();
        if (!isAppServiceAvailable) {
            AppUtils.showLongToast(fragment.getContext(), fragment.getContext()
                    .getString(R.string.functionality_for_premium_users));
            return false;
        }
        return true;
    }

    /**
     * Sends the load mode's action to BackgroundService and reports whether startService
     * succeeded.
     */
    public static boolean startBackgroundAction(Context context, LoadMode loadMode) {
        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction(loadMode.action);
        return startServiceSafely(context, intent);
    }

    /**
     * Each call builds a new thumbnail store backed by the shared ThumbnailDatabase instance.
     */
    public static ThumbnailStore createImageLoader(Context context) {
        ThumbnailDatabase thumbnailDatabase = ThumbnailDatabase.getInstance();
        return new app.files2.ThumbnailCache(context, thumbnailDatabase);
    }

    /**
     * Creates the shared cache once, sized to a tenth of the maximum heap, for example about 25 MB
     * when maxMemory is 256 MB. Every later call clears it, so callers that share it lose all
     * cached entries whenever anyone calls this again.
     */
    public static ThumbnailCache getMemoryCache(Context context) {
        if (memoryCache == null) {
            ThumbnailStore imageLoader = createImageLoader(context);
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);
            memoryCache = new BitmapDrawableCache(cacheSize, imageLoader);
        } else {
            memoryCache.clear();
        }
        return memoryCache;
    }

    /**
     * Same lifecycle as getMemoryCache, but the loader is wrapped in an ImageLoaderAdapter. Later
     * calls also clear this cache.
     */
    public static ThumbnailCache getDiskBackedCache(Context context) {
        if (diskBackedCache == null) {
            ThumbnailStore imageLoader = createImageLoader(context);
            ImageLoaderAdapter imageLoaderAdapter = new ImageLoaderAdapter(context, imageLoader);
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);
            diskBackedCache = new BitmapDrawableCache(cacheSize, imageLoaderAdapter);
        } else {
            diskBackedCache.clear();
        }
        return diskBackedCache;
    }

    /**
     * Guesses which installed app owns a folder by turning the folder name into candidate
     * package-name fragments. Non-directories and the "Android" and "LOST.DIR" folders give null.
     */
    public static ApplicationInfo findMatchingApplication(List<ApplicationInfo> applicationInfos,
                                                          StorageFile folder) {
        if (!folder.isDirectory()) {
            return null;
        }
        String folderName = folder.getName();
        if (folderName.equals("Android") ||
                folderName.equals("LOST.DIR")) {
            return null;
        }

        // DCIM is mapped to one fixed package name so camera folders match a camera app.
        if (folderName.equals("DCIM")) {
            folderName = "sec.android.app.camera";
        }
        // Leading dots are removed, so ".thumbnails" is matched as "thumbnails".
        folderName = folderName.replaceAll("^\\.+", "");
        // Four variants are built. Example "Whats App": suffix0 "WhatsApp", suffix1 "WhatsApp",
        // suffix2 "Whats_App", and suffix3 (camel split of suffix0) "Whats_App". A name like
        // "my-app" gives "myapp", "my_app", "myapp", "myapp".
        String packageSuffix0 = folderName.replaceAll("\\s", "")
                .replaceAll("-", "");
        String packageSuffix1 = folderName.replaceAll("\\s", "")
                .replaceAll("-", "_");
        String packageSuffix2 = folderName.replaceAll("\\s+", "_")
                .replaceAll("-", "");
        // Splits camel case words with underscores
        StringBuilder camelCaseSuffix = new StringBuilder();
        for (int i = 0; i < packageSuffix0.toCharArray().length; i++) {
            char ch = packageSuffix0.toCharArray()[i];
            if (i > 0 && Character.isUpperCase(ch)) {
                camelCaseSuffix.append("_");
            }
            camelCaseSuffix.append(ch);
        }
        String packageSuffix3 = camelCaseSuffix.toString();
        // The three passes go from strict to loose: the package ends with ".variant", then
        // contains ".variant.", then contains the variant anywhere. The first match in list order
        // wins, so the order of applicationInfos decides ties.
        for (ApplicationInfo applicationInfo : applicationInfos) {
            if (AppUtils.endsWithAnyIgnoreCase(applicationInfo.packageName,
                    "." + packageSuffix0,
                    "." + packageSuffix1,
                    "." + packageSuffix2,
                    "." + packageSuffix3)) {
                return applicationInfo;
            }
        }
        for (ApplicationInfo applicationInfo : applicationInfos) {
            if (AppUtils.containsAnyIgnoreCase(applicationInfo.packageName,
                    "." + packageSuffix0 + ".",
                    "." + packageSuffix1 + ".",
                    "." + packageSuffix2 + ".",
                    "." + packageSuffix3 + ".")) {
                return applicationInfo;
            }
        }
        // This loosest pass can match short names inside unrelated packages; it runs only after
        // both stricter passes fail.
        for (ApplicationInfo applicationInfo : applicationInfos) {
            if (AppUtils.containsAnyIgnoreCase(applicationInfo.packageName,
                    packageSuffix0,
                    packageSuffix1,
                    packageSuffix2,
                    packageSuffix3)) {
                return applicationInfo;
            }
        }
        return null;
    }

    /**
     * Returns the file paths MediaStore reports for external storage that match the selection
     * built by ArchiveTypes. It does not check whether each file exists.
     */
    public static List<StorageFile> queryMediaFiles(Context context) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        String selection = ArchiveTypes.buildArchiveFilterQuery();
        Cursor cursor = context.getContentResolver().query(uri, projection, selection,
                null, null);
        List<StorageFile> result = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // The column is looked up by name on each row; a null cursor simply yields an
                    // empty list.
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                    StorageFile file;
                    try {
                        file = new StorageFile(filePath);
                    } catch (RuntimeException ex) {
                        String msg = "invalid path: " + filePath;
                        continue;
                    }
                    result.add(file);
                }
            } finally {
                // The cursor is closed even when getColumnIndexOrThrow throws.
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns existing files whose modification time falls in the range [startTime, endTime], with
     * the newest first. A limit of 0 or less means no limit.
     */
    public static List<StorageFile> queryRecentMediaFiles(Context context, long startTime,
                                                          long endTime, int limit) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        // MediaStore's date_modified is in seconds while the arguments are milliseconds. For
        // example, 5000 ms becomes 5, and integer division drops the sub-second part.
        String selection = "date_modified >= " + startTime / 1000 +
                " and date_modified <= " + endTime / 1000;
        Cursor cursor;
        // From Android O onwards, sorting and limit go through query-argument bundles. Older
        // versions append "limit n" to the sort order string instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    new String[]{"date_modified"});
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            if (limit > 0) {
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
            }

            cursor = context.getContentResolver().query(uri, projection, queryArgs,
                    null);
        } else {
            String orderBy = "date_modified desc";
            if (limit > 0) {
                orderBy += " limit " + limit;
            }
            cursor = context.getContentResolver().query(uri, projection, selection, null,
                    orderBy);
        }
        List<StorageFile> result = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                    StorageFile file;
                    try {
                        file = new StorageFile(filePath);
                    } catch (RuntimeException ex) {
                        String msg = "invalid path: " + filePath;
                        continue;
                    }
                    // Rows that MediaStore still lists but whose file no longer exists are
                    // filtered out here, so fewer than limit files can come back.
                    if (file.exists()) {
                        result.add(file);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Moves the given date to 23:59:59.999 of the same day in the default time zone.
     */
    public static Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * Today's midnight in the default time zone, shifted by daysOffset days; -1 gives the start of
     * yesterday and 0 the start of today.
     */
    public static Date getMidnightOffsetDate(int daysOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, daysOffset);
        return calendar.getTime();
    }

    /**
     * Builds an intent for MainActivity that opens the given library view. NEW_TASK allows
     * starting it from a non-activity context, and CLEAR_TOP removes activities above an existing
     * MainActivity.
     */
    public static Intent createViewIntent(Context context, LibraryType libraryType,
                                          Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("view-type", libraryType);
        if (extras != null) {
            // Merged after "view-type", so a "view-type" entry in extras overrides libraryType.
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Uses the same flags as createViewIntent, with the "edit-process" action and the process id
     * as an extra.
     */
    public static Intent createEditProcessIntent(Context context, String processId) {
        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .setAction("edit-process")
                .putExtra("process-id", processId);
        return intent;
    }

    /**
     * Tries the intent's data Uri first. Only if that gives no file does it fall back to
     * EXTRA_STREAM, which may hold a Uri or a File; any other type gives null.
     */
    public static StorageFile getFileFromIntent(Context context, Intent intent) {
        StorageFile file = null;
        if (intent.getData() != null) {
            file = UriPaths.toFile(context, intent.getData());
        }
        if (file == null && intent.getExtras() != null) {
            Object streamObj = intent.getExtras().get(Intent.EXTRA_STREAM);
            if (streamObj != null) {
                if (streamObj instanceof Uri) {
                    file = UriPaths.toFile(context, (Uri) streamObj);
                } else if (streamObj instanceof File) {
                    file = StorageFile.fromFile((File) streamObj);
                }
            }
        }
        return file;
    }

    /**
     * Counts whole spans using 30-day months and 360-day years and reports only the largest
     * non-zero unit. Example: 45 days gives months 1 and days 15, so the result is "1 month".
     * Anything under a day, or a future date, gives "today", and a null date gives "".
     */
    public static String formatTimeAgo(Context context, Date date) {
        if (date == null) {
            return "";
        }
        long diff = new Date().getTime() - date.getTime();
        diff /= 1000;
        // Each unit is reduced modulo the next larger one, but only the first non-zero unit is
        // used, so the remainders only matter when the larger units are zero.
        long years = diff / (12 * 30 * 24 * 60 * 60);
        long months = (diff / (30 * 24 * 60 * 60)) % 12;
        long days = (diff / (24 * 60 * 60)) % 30;

        if (years > 0) {
            return AppUtils.formatQuantity(context, years, R.string.year,
                    R.string.years);
        } else if (months > 0) {
            return AppUtils.formatQuantity(context, months, R.string.month,
                    R.string.months);
        } else if (days > 0) {
            return AppUtils.formatQuantity(context, days, R.string.day,
                    R.string.days);
        }
        return context.getString(R.string.today);
    }

    /**
     * Sets the dialog footer to "<total_size>: <formatted total>", using AppUtils.defaultSpanCount
     * as the formatting argument.
     */
    public static void setTotalSizeText(NotificationBuilder notificationBuilder, long total) {
        Context context = notificationBuilder.getContext();
        notificationBuilder.setDialogFooter(context.getString(R.string.total_size) +
                ": " + FileUtils.formatSizeIn(total, null, AppUtils.defaultSpanCount));
    }

    /**
     * Shows the transfer speed, in bytes per second, as the notification's info text.
     */
    public static void showSpeed(NotificationBuilder notificationBuilder, long bytesPerSecond) {
        notificationBuilder.setNotificationInfo(FileUtils.formatSizeDefault(bytesPerSecond) + "/s");
    }
}
