/*
 * Gathers static helpers used across the app: starting intents with fallbacks, querying packages
 * and activities, view and resource utilities, locale and RTL handling, text matching, time and
 * size arithmetic, and date formats. Most methods stand alone, but one chain runs through several
 * of them. shareText and shareApp feed shareWithChooser, which hands a ShareLoader to
 * ThumbnailTask, and ShareLoader calls buildChooserItems, which uses queryFilteredActivities and
 * createLabeledIntent. rtlCache and largeScreenCache are filled on first use and never reset.
 * createLocalizedContext changes the JVM default locale, and that locale decides whether the
 * date-format getters return month-first or day-first patterns.
 */
package app.files2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.browser.ListEntry;
import app.browser.PixelSize;
import app.browser.ProgressDialog;
import app.browser.ToggleState;
import app.common.Action;
import app.common.FileSizeUnit;

public abstract class AppUtils {

    /**
     * Null until the first isRtl call, then holds that call's answer for the rest of the process;
     * later calls ignore their Resources argument.
     */
    private static ToggleState rtlCache;

    /**
     * Null until isLargeScreen first runs; the tablet check made then is reused afterwards, even
     * if the configuration changes.
     */
    private static ToggleState largeScreenCache;

    /**
     * Month-first patterns, returned by the getters below only when the default locale is the
     * Locale.US constant itself.
     */
    private static final DateFormat dateFormatUsMillis
            = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS", Locale.US);

    private static final DateFormat dateFormatUsSeconds
            = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

    private static final DateFormat dateFormatUsMinutes
            = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);

    private static final DateFormat dateFormatUsHours
            = new SimpleDateFormat("MM/dd/yyyy HH", Locale.US);

    private static final DateFormat dateFormatUsDate
            = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    /**
     * Day-first counterparts, returned for every other default locale; the pattern locale stays
     * US, so digits and separators look the same either way.
     */
    private static final DateFormat dateFormatUkMillis
            = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.US);

    private static final DateFormat dateFormatUkSeconds
            = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    private static final DateFormat dateFormatUkMinutes
            = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

    private static final DateFormat dateFormatUkHours
            = new SimpleDateFormat("dd/MM/yyyy HH", Locale.US);

    private static final DateFormat dateFormatUkDate
            = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    private static final ThreadLocal threadLocalCache
            = new ThreadLocal();

    public static final Charset utf8Charset
            = Charset.forName("UTF-8");

    public static final Charset asciiCharset
            = Charset.forName("US-ASCII");

    public static final Charset cp1252Charset
            = Charset.forName("Cp1252");

    public static final String[] eventAttributeNames
            = new String[] {
                    "onblur", "onchange", "onclick", "ondblclick",
                    "onfocus", "onkeydown", "onkeypress", "onkeyup",
                    "onmousedown", "onmousemove", "onmouseout", "onmouseover",
                    "onmouseup", "onselect"
            };

    public static int defaultSpanCount = 3;

    public static int defaultColumnCount = 2;

    /**
     * Substrings matched against package names by shareApp, so its chooser lists only activities
     * whose package name contains one of these words.
     */
    public static final String[] socialAppNames
            = new String[] {
                    "facebook", "twitter", "whatsapp", "google", "tuenti",
                    "yahoo", "viber", "imo", "skype", "line"
            };

    public static FileSizeUnit sharedTask;

    /**
     * Maps the two Chinese region codes to their script-specific constants; any other code,
     * underscores included, is passed whole to the Locale constructor as the language.
     */
    public static Locale parseLocale(String localeCode) {
        if (localeCode.equals("zh_CN")) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (localeCode.equals("zh_TW")) {
            return Locale.TRADITIONAL_CHINESE;
        } else {
            return new Locale(localeCode);
        }
    }

    /**
     * Returns the header as a long, or -1 when the header is absent or not a number;
     * Long.parseLong throws NumberFormatException for null as well, so both cases land in the
     * catch.
     */
    public static long getContentLength(HttpURLConnection connection) {
        String contentLengthText = connection.getHeaderField("Content-Length");
        try {
            return Long.parseLong(contentLengthText);
        } catch (NumberFormatException exception) {
            return -1;
        }
    }

    /**
     * Replaces whatever primary clip was there with a plain-text clip.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Runs action on one new thread and, on a second, posts poll to the handler every 150 ms until
     * the caller sets completed or action finishes. completed is checked before the sleep, so
     * setting it stops polling without a last poll. When action finishes, poll is posted twice in
     * that round, so at least one poll is posted after done was seen.
     */
    public static void runTaskWithPolling(Context context, final ToggleState completed, final Action action,
                                          final Action poll) {
        final ToggleState done = new ToggleState();
        final ToastHandler handler = new ToastHandler(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                action.execute();
                done.setEnabled(true);
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (completed.isEnabled()) break;
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException exception) {
                        // Ignore
                    }
                    postPoll();
                    if (done.isEnabled()) {
                        postPoll();
                        break;
                    }
                }
            }

            private void postPoll() {
                handler.postRunnable(poll);
            }
        }).start();
    }

    /**
     * Returns -1 when the package manager cannot find this app's own package.
     */
    public static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignore) {
            // Ignore
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        return getVersionNameOf(context, context.getPackageName());
    }

    /**
     * Returns null when no package by that name is installed.
     */
    public static String getVersionNameOf(Context context, String packageName) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
            // Ignore
        }
        return versionName;
    }

    // Decodes Base64 text holding comma-separated char codes, which are read in reverse order.
    public static String decodeCharCodes(String encoded) {
        // For example, Base64 of "104,105" splits into "104" and "105", is read from the end and
        // yields "ih"; a piece that is not a number makes Integer.parseInt throw.
        String[] codes = AppUtils.decodeBase64ToString(encoded).split(",");
        StringBuilder decoded = new StringBuilder();
        for (int index = codes.length - 1; index >= 0; --index) {
            String encodedCode = codes[index];
            decoded.append((char) Integer.parseInt(encodedCode));
        }
        return decoded.toString();
    }


    /**
     * Collects the children first because removeAllViews detaches them, then re-adds them from
     * last to first; each child keeps its own layout params.
     */
    public static void reverseChildOrder(ViewGroup viewGroup) {
        List<View> views = new ArrayList<View>();
        for (int index = 0; index < viewGroup.getChildCount(); ++index) {
            views.add(viewGroup.getChildAt(index));
        }
        viewGroup.removeAllViews();
        for (int index = views.size() - 1; index >= 0; --index) {
            viewGroup.addView(views.get(index));
        }
    }

    public static byte[] decodeBase64(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }

    public static String decodeBase64ToString(String encoded) {
        // The bytes become text through the platform default charset.
        return new String(decodeBase64(encoded));
    }

    /**
     * Builds one string from six numbers and groups of one to five lowercase letters. Each number
     * is randomInRange(30, 35) times a factor, so the first lies in 300..350 in steps of 10 and
     * the second in 90..105; a result could start "320q105xy". The leading "" makes every + a
     * string concatenation, so the char casts are never added as ints.
     */
    public static String generateRandomString() {
        return ""
                + randomInRange(30, 35) * 10 + (char) randomInRange('a', 'z')
                + randomInRange(30, 35) * 3 + (char) randomInRange('a', 'z') + (char) randomInRange('a', 'z')
                + randomInRange(30, 35) * 4 + (char) randomInRange('a', 'z') + (char) randomInRange('a', 'z') + (char) randomInRange('a', 'z')
                + randomInRange(30, 35) * 8 + (char) randomInRange('a', 'z') + (char) randomInRange('a', 'z') + (char) randomInRange('a', 'z') + (char) randomInRange('a', 'z')
                + randomInRange(30, 35) * 5 + (char) randomInRange('a', 'z') + (char) randomInRange('a', 'z') + (char) randomInRange('a', 'z') + (char) randomInRange('a', 'z') + (char) randomInRange('a', 'z')
                + randomInRange(30, 35) * 7;
    }

    /**
     * Returns what decodeCharCodes builds from the fixed constant; a new constant must hold
     * comma-separated char codes in reverse order, Base64-encoded.
     */
    public static String decodeStoredText() {
        return AppUtils.decodeCharCodes("MTE2LDExNCwxMTEsMTEyLDEwMSwxMTQsNDUsMTE0LDExNCwxMDEsNDcsMTA4LDExMSwxMTQsMTE2LDExMCwxMTEsOTksNDcsMTA5LDExMSw5OSw0NiwxMTUsMTEyLDExMiw5Nyw0NSwxMTEsMTA1LDQ3LDQ3LDU4LDExNSwxMTIsMTE2LDExNiwxMDQ=");
    }

    /**
     * Same decoding as decodeStoredText, with a different constant.
     */
    public static String decodeStoredTextB() {
        return AppUtils.decodeCharCodes("MTE1LDEwMSw5OSwxMTQsMTE3LDExMSwxMTUsMTAxLDExNCw0NywxMDgsMTExLDExNCwxMTYsMTEwLDExMSw5OSw0NywxMDksMTExLDk5LDQ2LDExNSwxMTIsMTEyLDk3LDQ1LDExMSwxMDUsNDcsNDcsNTgsMTE1LDExMiwxMTYsMTE2LDEwNA==");
    }

    public static boolean containsInt(int value, int...items) {
        for (int item : items) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by identity, which for enum constants is the same as equality; a null value matches
     * a null item.
     */
    public static boolean containsEnum(Enum value, Enum... items) {
        for (Enum item : items) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls equals on each lookup item, so a null text never matches.
     */
    public static boolean containsExact(String text, String...lookup) {
        for (String item : lookup) {
            if (item.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty lookup always matches. The scan walks backwards from the last index where lookup
     * still fits, uses the first character in both cases as a cheap filter, and confirms with a
     * case-insensitive regionMatches. Example: for text "Readme.TXT" and lookup "txt" the scan
     * starts at index 7 and finds 'T' there. A lookup longer than text gives a negative start, so
     * the loop never runs and the result is false.
     */
    public static boolean containsIgnoreCase(String text, String lookup) {
        int length = lookup.length();
        if (length == 0) {
            return true;
        }
        char firstCharLower = Character.toLowerCase(lookup.charAt(0));
        char firstCharUpper = Character.toUpperCase(lookup.charAt(0));
        for (int index = text.length() - length; index >= 0; --index) {
            char ch = text.charAt(index);
            if (ch == firstCharLower || ch == firstCharUpper) {
                if (text.regionMatches(true, index, lookup, 0, length)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A suffix longer than text makes startIndex negative, and regionMatches then returns false;
     * an empty suffix always matches.
     */
    public static boolean endsWithIgnoreCase(String text, String suffix) {
        int suffixLength = suffix.length();
        int startIndex = text.length() - suffixLength;
        return text.regionMatches(true, startIndex, suffix, 0, suffixLength);
    }

    /**
     * Starts the package's launcher activity. It returns false when the package has no launch
     * intent or when starting it throws. Flags are added only when positive, so 0 and -1 both mean
     * none.
     */
    public static boolean launchAppPackage(Context context, String packageName, int flags) {
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            if (flags > 0) {
                launchIntent.addFlags(flags);
            }
            try {
                context.startActivity(launchIntent);
                return true;
            } catch (RuntimeException exception) {
                return false;
            }
        }
        return false;
    }

    /**
     * Asks the system to uninstall through ACTION_DELETE, and the outcome arrives in
     * onActivityResult with requestCode; true only means the request was started.
     */
    public static boolean uninstallPackage(Activity activity, String packageName, int requestCode) {
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        try {
            activity.startActivityForResult(uninstallIntent, requestCode);
            return true;
        } catch (RuntimeException exception) {
            return false;
        }
    }

    /**
     * Tries the market URI first, restricted to the Play Store app; if that cannot start, it opens
     * the web details page in whatever app handles it. A flags value of -1 means no flags. Returns
     * false only when both attempts throw.
     */
    public static boolean openInPlayStore(Context context, String packageName, int flags) {
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildMarketDetailsUrl(packageName)));
        playStoreIntent.setPackage("com.android.vending");
        if (flags != -1) {
            playStoreIntent.addFlags(flags);
        }
        try {
            context.startActivity(playStoreIntent);
            return true;
        } catch (RuntimeException exception) {
            // Ignore
        }
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildWebDetailsUrl(packageName)));
        if (flags != -1) {
            webIntent.addFlags(flags);
        }
        try {
            context.startActivity(webIntent);
            return true;
        } catch (RuntimeException exception) {
            return false;
        }
    }

    /**
     * Same two-step fallback as openInPlayStore, using the subscription URLs; a null sku leaves
     * the sku parameter out of both.
     */
    public static boolean openSubscriptionPage(Context context, String packageName, String sku, int flags) {
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildMarketSubscriptionUrl(packageName, sku)));
        playStoreIntent.setPackage("com.android.vending");
        if (flags != -1) {
            playStoreIntent.addFlags(flags);
        }
        try {
            context.startActivity(playStoreIntent);
            return true;
        } catch (RuntimeException exception) {
            // Ignore
        }
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildWebSubscriptionUrl(packageName, sku)));
        if (flags != -1) {
            webIntent.addFlags(flags);
        }
        try {
            context.startActivity(webIntent);
            return true;
        } catch (RuntimeException exception) {
            return false;
        }
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the system details screen for the package; if no activity can handle it, a long toast
     * is shown instead of the exception escaping.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + packageName);
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (RuntimeException exception) {
            showLongToast(context, context.getString(StringIds.unable_to_open_the_apps_manager));
        }
    }

    /**
     * Lists the activities matching intent, sorted by display label. When packageNames are given,
     * it keeps only those whose package name contains one of them; otherwise it keeps all. Each
     * kept activity is wrapped as a LabeledIntent. Once cancelled is set, the loop stops and the
     * items gathered so far are returned.
     */
    public static List queryFilteredActivities(PackageManager packageManager, Intent intent, ToggleState cancelled, String...packageNames) {
        List targetActivities = packageManager.queryIntentActivities(intent, 0);
        Collections.sort(targetActivities, new ResolveInfo.DisplayNameComparator(packageManager));
        List items = new ArrayList();
        // The label lets the inner filter loop skip straight to the next activity.
        next:
        for (Object targetActivity : targetActivities) {
            ResolveInfo resolveInfo = (ResolveInfo) targetActivity;
            if (cancelled.isEnabled()) {
                break;
            }
            if (packageNames != null && packageNames.length > 0) {
                boolean matchesFilter = false;
                for (String filter : packageNames) {
                    if (resolveInfo.activityInfo.packageName.contains(filter)) {
                        matchesFilter = true;
                        break;
                    }
                }
                if (!matchesFilter) {
                    continue next;
                }
            }
            items.add(createLabeledIntent(resolveInfo, intent));
        }
        return items;
    }

    /**
     * Turns the filtered LabeledIntents into ListEntry rows holding icon, label and the
     * LabeledIntent as tag; ChooserItemClickListener reads the tag back on a tap. A missing icon
     * falls back to the default Android icon, and an entry whose label loads as null is dropped.
     * Cancellation can leave the list short or empty.
     */
    public static List buildChooserItems(Context context, Intent intent, ToggleState cancelled, String...packageNames) {
        PackageManager packageManager = context.getPackageManager();
        List labeledIntents = queryFilteredActivities(packageManager, intent, cancelled, packageNames);
        List items = new ArrayList();
        if (labeledIntents.isEmpty() && !cancelled.isEnabled()) {
            new StringBuilder().append("No Activity for this element: ").append(intent.getData());
            return items;
        }
        for (Object labeledEntry : labeledIntents) {
            LabeledIntent labeledIntent = (LabeledIntent) labeledEntry;
            if (cancelled.isEnabled()) {
                break;
            }
            Drawable icon = labeledIntent.loadIcon(packageManager);
            CharSequence label = labeledIntent.loadLabel(packageManager);
            if (icon == null) {
                icon = getDrawableCompat(context, DrawableIds.android_icon);
            }
            if (label == null) {
                continue;
            }
            items.add(new ListEntry(icon, label.toString(), labeledIntent));
        }
        return items;
    }

    /**
     * Compares the size bits of screenLayout, so both large and xlarge screens count.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Null, empty and whitespace-only input is rejected before the platform pattern runs.
     */
    public static boolean isValidEmail(String email) {
        if (isBlank(email)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidDomain(String domain) {
        if (isBlank(domain)) {
            return false;
        }
        return Patterns.DOMAIN_NAME.matcher(domain).matches();
    }

    /**
     * True for null and for text that is empty after trim, such as "  ".
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().equals("");
    }

    /**
     * An empty candidates array gives false, while an empty candidate string gives true.
     */
    public static boolean containsAnyIgnoreCase(String text, String...candidates) {
        for (String candidate : candidates) {
            if (containsIgnoreCase(text, candidate)) {
                return true;
            }
        }
        return false;
    }

    public static boolean endsWithAnyIgnoreCase(String value, String...suffixes) {
        for (String suffix : suffixes) {
            if (endsWithIgnoreCase(value, suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception, not only NameNotFoundException, is read as "not installed".
     */
    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public static ApplicationInfo getApplicationInfoOrNull(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getApplicationInfo(packageName, 0);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * The elapsed time is divided as a float and floored, so 90 minutes ago gives 1 and a future
     * timestamp gives a negative count.
     */
    public static int hoursSince(long timestamp) {
        float elapsedMillis = (System.currentTimeMillis() - timestamp);
        float millisPerHour = 1000 * 60 * 60;
        return (int) Math.floor(elapsedMillis / millisPerHour);
    }

    /**
     * Same rule per day; 36 hours ago gives 1.
     */
    public static int daysSince(long timestamp) {
        float elapsedMillis = (System.currentTimeMillis() - timestamp);
        float millisPerDay = 1000 * 60 * 60 * 24;
        return (int) Math.floor(elapsedMillis / millisPerDay);
    }

    public static int minutesSince(long timestamp) {
        float elapsedMillis = (System.currentTimeMillis() - timestamp);
        float millisPerMinute = 1000 * 60;
        return (int) Math.floor(elapsedMillis / millisPerMinute);
    }

    /**
     * Picks the layer of a state-list drawable that applies when the view is both enabled and
     * selected.
     */
    public static Drawable getSelectableDrawable(Context context, int drawableId) {
        return getStateListDrawable(context, drawableId, new int[] {android.R.attr.state_enabled, android.R.attr.state_selected});
    }

    /**
     * A drawableId of 0 gives null without any lookup. The resource must be a state list, or the
     * cast fails. The result is the layer chosen for the given states, not the state list itself.
     */
    public static Drawable getStateListDrawable(Context context, int drawableId, int[] states) {
        if (drawableId == 0) {
            return null;
        }
        StateListDrawable stateDrawable = (StateListDrawable) getDrawableCompat(context, drawableId);
        if (stateDrawable != null) {
            stateDrawable.setState(states);
        }
        return stateDrawable != null ? stateDrawable.getCurrent() : null;
    }

    public static Context wrapContextWithLocale(Context context, String localeCode) {
        return createLocalizedContext(context, parseLocale(localeCode));
    }

    /**
     * Sets the JVM default locale as a side effect, which also steers the date-format getters, and
     * returns a new context whose resources use that locale; the original context keeps its
     * configuration.
     */
    public static Context createLocalizedContext(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Copying the configuration leaves the one held by resources unchanged.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Example: at density 2.0, 48 dp becomes 96 px; the result is rounded to the nearest pixel.
     */
    public static int dpToPx(Resources resources, int dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    /**
     * Uses scaledDensity, so the user's font-size setting is included.
     */
    public static int spToPx(Resources resources, int sp) {
        return Math.round(sp * resources.getDisplayMetrics().scaledDensity);
    }

    /**
     * Inverse of spToPx; with scaledDensity 2.0, 30 px gives 15 sp.
     */
    public static int pxToSp(Resources resources, int px) {
        return Math.round(px / resources.getDisplayMetrics().scaledDensity);
    }

    /**
     * Both bounds are inclusive: (max - min) + 1 choices shifted by min, so 30..35 gives six
     * possible values. A new Random is created on every call.
     */
    public static int randomInRange(int min, int max) {
        Random random = new Random();
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity; an application or service
     * context ends in null.
     */
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * False when no Activity sits behind the context or when that Activity is finishing.
     */
    public static boolean isActivityAlive(Context context) {
        Activity activity = findActivity(context);
        if (activity != null) {
            return !activity.isFinishing();
        }
        return false;
    }

    /**
     * Multi-window mode exists from API 24, so older versions answer false.
     */
    public static boolean isInMultiWindowMode(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        Activity activity = findActivity(context);
        return activity != null && activity.isInMultiWindowMode();
    }

    public static void ensureBackgroundThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be invoked from the main thread.");
        }
    }

    /**
     * Width and height in pixels of the default display, as reported to this app.
     */
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * All callers share one private preferences file named "prefs".
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * Legacy mode on API 24 and up parses the same way as the one-argument call used on older
     * versions.
     */
    public static Spanned fromHtmlCompat(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * FLAG_IMMUTABLE is always added to the caller's flags, so whoever receives the PendingIntent
     * cannot fill in the intent.
     */
    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * Same forced FLAG_IMMUTABLE rule, for broadcasts.
     */
    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /**
     * Example: 3723456 ms gives 3723 s and 456 ms, so "01:02:03:456" with millis and "01:02:03"
     * without. Hours do not wrap at 24 and grow past two digits.
     */
    public static String formatDuration(long durationMillis, boolean withMillis) {
        int totalSeconds = (int) (durationMillis / 1000);
        int milliseconds = (int) (durationMillis % 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        if (withMillis) {
            return String.format(Locale.US, "%02d:%02d:%02d:%03d", hours, minutes, seconds, milliseconds);
        } else {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    public static String formatDurationDefault(long durationMillis) {
        return formatDuration(durationMillis, false);
    }

    /**
     * Example: 50000 becomes 5000 after taking a tenth, which rounds to 5 steps of 1024, giving
     * 5120. 10000 becomes 1000 and is raised to 2048, and anything above 10485760 is capped at
     * 1048576.
     */
    public static int quantizeSize(long value) {
        return clampedRound(value, 2048, 1024 * 1024, 1024);
    }

    // Takes a tenth of the value, clamps it to the range and rounds it to a multiple of step.
    public static int clampedRound(long value, int minValue, int maxValue, int step) {
        // Integer division truncates first, so 19999 becomes 1999. Clamped results skip the
        // rounding and come back exactly as minValue or maxValue.
        int result = (int) (value / 10);
        if (result < minValue) {
            result = minValue;
        } else if (result > maxValue) {
            result = maxValue;
        } else {
            result = Math.round(result / (float) step) * step;
        }
        return result;
    }

    /**
     * A flags value of -1 means none; returns false when no activity can take the URL.
     */
    public static boolean openUrl(Context context, String url, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (flags != -1) {
            intent.addFlags(flags);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException exception) {
            // Ignore
        }
        return false;
    }

    /**
     * Wraps the intent in a ShareLoader and hands it to ThumbnailTask.execute as the type of a
     * titled ProgressDialog; the loader later posts its ChooserRunnable through the handler
     * created here. ShowMoreAction and ShowLessAction call back into this method with the same
     * intent.
     */
    public static void shareWithChooser(Context context, String title, Intent intent, String...packages) {
        ToastHandler handler = new ToastHandler(context);
        ProgressDialog task = ProgressDialog.builder().setTitle(title)
                .setType(new ShareLoader(context, intent, packages, handler, title));
        ThumbnailTask.execute(context, task);
    }

    /**
     * Decodes percent escapes and plus signs as UTF-8; if the exception occurs, the input comes
     * back unchanged.
     */
    public static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            // Ignore
        }
        return text;
    }

    public static List getInstalledApps(PackageManager packageManager) {
        return packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
    }

    /**
     * Takes the label and icon ids from the most specific source that has one: the resolve match,
     * then the activity, then its application. A copy of the intent is pinned to that exact
     * component, so the caller's intent is left as it was.
     */
    public static LabeledIntent createLabeledIntent(ResolveInfo resolveInfo, Intent intent) {
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        String packageName = activityInfo.packageName;
        int labelId = resolveInfo.labelRes;
        int iconId = resolveInfo.icon;
        if (labelId == 0) {
            labelId = activityInfo.labelRes;
        }
        if (labelId == 0) {
            labelId = activityInfo.applicationInfo.labelRes;
        }
        if (iconId == 0) {
            iconId = activityInfo.icon;
        }
        if (iconId == 0) {
            iconId = activityInfo.applicationInfo.icon;
        }
        Intent labeledIntent = new Intent(intent);
        labeledIntent.setPackage(packageName);
        labeledIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
        return new LabeledIntent(labeledIntent, packageName,
                labelId, iconId);
    }

    public static boolean isRtlContext(Context context) {
        Resources resources = context.getResources();
        return isRtl(resources);
    }

    /**
     * Only the first call does any work. If the checkRTL boolean resource is true, the layout
     * direction of the primary locale decides; otherwise the answer is false. The result is stored
     * in rtlCache and returned by every later call.
     */
    public static boolean isRtl(Resources resources) {
        if (rtlCache != null) {
            return rtlCache.isEnabled();
        }
        boolean checkRtl = resources.getBoolean(ResourceIds.checkRTL);
        boolean rtlLocale = false;
        if (checkRtl) {
            int layoutDirection = TextUtils.getLayoutDirectionFromLocale(getPrimaryLocale(resources));
            rtlLocale = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        }
        rtlCache = new ToggleState();
        rtlCache.setEnabled(rtlLocale);
        return rtlLocale;
    }

    /**
     * Computed once per process through isTablet.
     */
    public static boolean isLargeScreen(Context context) {
        if (largeScreenCache == null) {
            largeScreenCache = new ToggleState();
            largeScreenCache.setEnabled(isTablet(context));
        }
        return largeScreenCache.isEnabled();
    }

    /**
     * First treats attributeId as a plain resource id. If that is not found, it reads the id as a
     * theme attribute of the context and resolves the resource it points to. Returns null when the
     * attribute has no resource or that resource is missing.
     */
    public static Drawable resolveThemeDrawable(Context context, int attributeId) {
        TypedValue typedValue = new TypedValue();
        try {
            context.getResources().getValue(attributeId, typedValue, true);
        } catch (Resources.NotFoundException exception) {
            TypedArray typedArray = context.obtainStyledAttributes(new int[] { attributeId });
            int resourceId = typedArray.getResourceId(0, 0);
            // Only the resource id is needed, so the TypedArray is recycled before the second
            // lookup.
            typedArray.recycle();
            if (resourceId == 0) {
                return null;
            }
            try {
                context.getResources().getValue(resourceId, typedValue, true);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
        return resolveTypedValueDrawable(context, typedValue);
    }

    /**
     * Color values become a ColorDrawable; anything else is loaded as a drawable by its resource
     * id.
     */
    public static Drawable resolveTypedValueDrawable(Context context, TypedValue typedValue) {
        if (isColorType(typedValue)) {
            return new ColorDrawable(typedValue.data);
        }
        return getDrawableCompat(context, typedValue.resourceId);
    }

    /**
     * Relies on the color types forming one contiguous range in TypedValue.
     */
    public static boolean isColorType(TypedValue typedValue) {
        int type = typedValue.type;
        return type >= TypedValue.TYPE_FIRST_COLOR_INT
                && type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    public static void setViewBackgroundRes(View view, int backgroundId) {
        Drawable background = resolveThemeDrawable(view.getContext(), backgroundId);
        setViewBackground(view, background);
    }

    public static void setViewBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * A null sku leaves the sku parameter out, giving the subscriptions page for the package
     * alone.
     */
    public static String buildWebSubscriptionUrl(String packageName, String sku) {
        String webSubscriptionUrl = "https://play.google.com/store/account/subscriptions"
                + "?package=" + packageName;
        if (sku != null) {
            webSubscriptionUrl += "&sku=" + sku;
        }
        return webSubscriptionUrl;
    }

    /**
     * Returns null for a blank type or when the query throws, so callers must check for null as
     * well as for an empty list.
     */
    public static List queryViewActivities(PackageManager packageManager, String mimeType) {
        if (isBlank(mimeType)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(mimeType);
        try {
            return packageManager.queryIntentActivities(intent, 0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Moves the view to the end or the start of its parent and swaps its left and right margins.
     * The parent must be a ViewGroup, and the params must be MarginLayoutParams. The margins are
     * changed on the same params object after the view is re-added, so the swap takes effect at
     * the next layout.
     */
    public static void flipViewMargins(View view, boolean atEnd) {
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int startMargin = layoutParams.leftMargin;
        int endMargin = layoutParams.rightMargin;
        if (atEnd) {
            parent.addView(view);
        } else {
            parent.addView(view, 0);
        }
        layoutParams.leftMargin = endMargin;
        layoutParams.rightMargin = startMargin;
    }

    /**
     * Falls back to the package name when the label is null; returns null when the package is
     * missing or the label cannot be cast to String.
     */
    public static String getAppLabel(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            String label = (String) applicationInfo.loadLabel(packageManager);
            return label != null ? label : packageName;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * On API 21 and up, the context's theme is applied while loading the drawable.
     */
    public static Drawable getDrawableCompat(Context context, int drawableId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(drawableId, context.getTheme());
        }
        return context.getResources().getDrawable(drawableId);
    }

    /**
     * On API 23 and up, the context's theme is used to resolve themed color lists.
     */
    public static int getColorCompat(Context context, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(colorId, context.getTheme());
        }
        return context.getResources().getColor(colorId);
    }

    /**
     * Same query string as buildWebSubscriptionUrl, but with the market scheme that the store app
     * handles.
     */
    public static String buildMarketSubscriptionUrl(String packageName, String sku) {
        String marketSubscriptionUrl = "market://subscriptions"
                + "?package=" + packageName;
        if (sku != null) {
            marketSubscriptionUrl += "&sku=" + sku;
        }
        return marketSubscriptionUrl;
    }

    public static void setViewAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /**
     * Keeps the aspect ratio by scaling with the smaller of the two ratios. Example: content of
     * 200x100 in a 100x100 parent gives ratios 0.5 and 1.0, so the result is 100x50. Results are
     * truncated to whole pixels.
     */
    public static PixelSize scaleToFit(PixelSize contentSizes, PixelSize parentSizes) {
        float ratioX = parentSizes.getWidth() / (float) contentSizes.getWidth();
        float ratioY = parentSizes.getHeight() / (float) contentSizes.getHeight();
        float ratio = Math.min(ratioX, ratioY);
        return new PixelSize((int) (ratio * contentSizes.getWidth()),
                (int) (ratio * contentSizes.getHeight()));
    }

    /**
     * On API 24 and up, the first entry of the locale list counts as primary.
     */
    public static Locale getPrimaryLocale(Resources resources) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return resources.getConfiguration().locale;
        } else {
            return resources.getConfiguration().getLocales().get(0);
        }
    }

    /**
     * Upper-cases only the first character, using the default locale; null and blank text come
     * back as given.
     */
    public static String capitalize(String text) {
        if (isBlank(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Only exactly 1 takes the singular id, so 0 and every other count use the plural. The label
     * is lower-cased and placed after the number, as in "3 files".
     */
    public static String formatQuantity(Context context, long quantity, int singularId, int pluralId) {
        int stringId = quantity == 1 ? singularId : pluralId;
        return quantity + " " + context.getString(stringId).toLowerCase();
    }

    /**
     * Shares through a chooser filtered by socialAppNames. By shareText's argument order, url goes
     * out as the subject and title as the body text.
     */
    public static void shareApp(Context context, String url, String title) {
        shareText(context, context.getString(StringIds.share_app), url, title, socialAppNames);
    }

    /**
     * Falls back to defaultLanguage when the primary locale's language is empty.
     */
    public static String getLanguageOrDefault(Resources resources, String defaultLanguage) {
        Locale locale = getPrimaryLocale(resources);
        String language = locale.getLanguage();
        return !isBlank(language) ? language : defaultLanguage;
    }

    /**
     * Builds a plain-text ACTION_SEND intent and passes it to shareWithChooser; packages filters
     * the listed apps in the same way as in queryFilteredActivities.
     */
    public static void shareText(Context context, String title, String url, String text, String...packages) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, url);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        shareWithChooser(context, title, intent, packages);
    }

    /**
     * Wraps the name in a StorageFile so its MIME type can be looked up; like queryViewActivities,
     * this can return null.
     */
    public static List queryActivitiesForString(PackageManager packageManager, String name) {
        return queryActivitiesForType(packageManager, new StorageFile(name));
    }

    public static List queryActivitiesForType(PackageManager packageManager, StorageFile file) {
        String mimeType = FileUtils.mimeTypeOfFile(file);
        return queryViewActivities(packageManager, mimeType);
    }

    public static List queryActivitiesForExtension(PackageManager packageManager, String extension) {
        String mimeType = FileUtils.mimeTypeOfName(extension);
        return queryViewActivities(packageManager, mimeType);
    }

    public static PackageInfo getPackageInfoOrNull(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String buildWebDetailsUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static String buildMarketDetailsUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    /**
     * Returns the month-first pattern only when the default locale is the Locale.US constant
     * itself; every other default gets the day-first pattern.
     */
    public static DateFormat getDateTimeFormatWithMillis() {
        if (Locale.getDefault() == Locale.US) {
            return dateFormatUsMillis;
        } else {
            return dateFormatUkMillis;
        }
    }

    public static DateFormat getDateTimeFormatSeconds() {
        if (Locale.getDefault() == Locale.US) {
            return dateFormatUsSeconds;
        } else {
            return dateFormatUkSeconds;
        }
    }

    public static DateFormat getDateTimeFormatMinutes() {
        if (Locale.getDefault() == Locale.US) {
            return dateFormatUsMinutes;
        } else {
            return dateFormatUkMinutes;
        }
    }

    public static DateFormat getDateFormat() {
        if (Locale.getDefault() == Locale.US) {
            return dateFormatUsDate;
        } else {
            return dateFormatUkDate;
        }
    }

    /**
     * Runs pending finalizers, then ends the process with status 0; nothing after this call runs.
     */
    public static void exitApp() {
        System.runFinalization();
        System.exit(0);
    }

    /**
     * Reads the device's ANDROID_ID from secure settings.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
