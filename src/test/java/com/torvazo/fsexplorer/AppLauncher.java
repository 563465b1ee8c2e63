package com.torvazo.fsexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import app.model.LibraryType;
import app.model.ViewerType;

/**
 * The app's start: launches MainActivity the way Android does (the LAUNCHER intent, or a VIEW
 * intent when a data URI or MIME type is given), with all-files access granted as the user grants
 * it in system settings. It lets the app settle, prints the view tree and writes
 * target/screenshots/launch.png. Optional system properties:
 *   launch.viewType  a LibraryType name put as the "view-type" extra (e.g. CONFIG, RECENT)
 *   launch.data      a data URI (e.g. file:///sdcard/Download/a.txt)
 *   launch.type      a MIME type (e.g. text/plain, resource/folder)
 *   launch.viewer    a ViewerType name put as "fs-intent-type", as the "Open with" entries
 *                    (GalleryActivity, TextEditorActivity, ArchiveViewerActivity) hand it on
 *   launch.clicks    view id names to click in turn (e.g. toolBarMenu)
 *   launch.screenshot the PNG file to write (default target/screenshots/launch.png)
 * Not matched by surefire's default includes, so "mvn test" skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        prepareDevice(app);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        String cls = found.get(0).activityInfo.name;

        String data = System.getProperty("launch.data", "");
        String type = System.getProperty("launch.type", "");
        Intent intent = main;
        if (!data.isEmpty() || !type.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = data.isEmpty() ? null : Uri.parse(data);
            intent.setDataAndType(uri, type.isEmpty() ? null : type);
        }
        String viewType = System.getProperty("launch.viewType", "");
        if (!viewType.isEmpty()) {
            intent.putExtra("view-type", LibraryType.valueOf(viewType));
        }
        String viewer = System.getProperty("launch.viewer", "");
        if (!viewer.isEmpty()) {
            intent.putExtra("fs-intent-type", ViewerType.valueOf(viewer));
        }
        intent.setClassName(pkg, cls);
        System.out.println("launching " + cls + " with " + intent);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(cls);
        Activity a = Robolectric.buildActivity(activityClass, intent).setup().get();
        frames(a, 30);

        String clicks = System.getProperty("launch.clicks", "");
        for (String id : clicks.split(",")) {
            if (id.isEmpty()) continue;
            View v = a.findViewById(a.getResources().getIdentifier(id, "id", pkg));
            System.out.println("click " + id + " -> " + (v != null && v.performClick()));
            frames(a, 30);
        }
        frames(a, 2);
        dump(a.getWindow().getDecorView(), "");
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File(System.getProperty("launch.screenshot", "target/screenshots/launch.png"));
        f.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + f.getAbsolutePath());
    }

    /**
     * What a real device has before the app starts: an Android ID, a primary external storage
     * volume (mounted), and all-files access granted by the user in system settings.
     */
    public static void prepareDevice(Application app) {
        ShadowEnvironment.addExternalDir("emulated/0");
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // StorageManager's volume list (StorageUtils.getVolumes) names the same primary volume.
        File primary = android.os.Environment.getExternalStorageDirectory();
        primary.mkdirs();
        shadowOf(app.getSystemService(android.os.storage.StorageManager.class)).addStorageVolume(
                new org.robolectric.shadows.StorageVolumeBuilder("primary", primary, "Internal storage",
                        android.os.Process.myUserHandle(), android.os.Environment.MEDIA_MOUNTED)
                        .setIsPrimary(true).setIsEmulated(true).build());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a17e0c0ffee0001");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void frames(Activity a, int n) {
        View root = a.getWindow().getDecorView();
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < n; i++) {
            root.draw(c);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getWidth() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + id + text
                    + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    static String safeName(View v) {
        try { return " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return ""; }
    }
}
