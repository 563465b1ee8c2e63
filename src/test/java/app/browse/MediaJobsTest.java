package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.browser.BrowsableItem;
import app.explorer.SessionEntry;
import app.model.LibraryType;

import com.torvazo.common.comps.ChooserView;
import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.MediaStoreProvider;
import com.torvazo.fsexplorer.R;

/**
 * J24 media libraries, J27 recent files and J45 list thumbnails, from MainActivity's drawer, over
 * files the test wrote and registered in the media store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaJobsTest {

    private File root;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void prepare() throws Exception {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        MediaStoreProvider.install();
        root = Environment.getExternalStorageDirectory();
        File holiday = new File(root, "Pictures/Holiday");
        holiday.mkdirs();
        image(new File(holiday, "beach.png"), Color.RED);
        image(new File(holiday, "sea.png"), Color.BLUE);
        write(new File(root, "Movies/clip.mp4"), "mp4 bytes", "video/mp4");
        write(new File(root, "Documents/report.pdf"), "%PDF-1.4", "application/pdf");
    }

    @After
    public void stop() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private void image(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreProvider.register(RuntimeEnvironment.getApplication(), file, "image/png");
    }

    private void write(File file, String text, String mime) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        MediaStoreProvider.register(RuntimeEnvironment.getApplication(), file, mime);
    }

    private void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /** Lets the loader threads finish and the main looper draw what they post. */
    private void settle() {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Taps a drawer entry under a group, as the user does. */
    private void openDrawerEntry(LibraryType group, LibraryType child) {
        ExpandableListView navMenu = activity.findViewById(R.id.nav_menu);
        for (int g = 0; g < navMenu.getExpandableListAdapter().getGroupCount(); g++) {
            app.explorer.ProfileEntry entry = (app.explorer.ProfileEntry) navMenu.getExpandableListAdapter().getGroup(g);
            if (entry.getProtocol() != group) continue;
            navMenu.expandGroup(g);
            for (int c = 0; c < navMenu.getExpandableListAdapter().getChildrenCount(g); c++) {
                SessionEntry session = (SessionEntry) navMenu.getExpandableListAdapter().getChild(g, c);
                if (session.getProtocol() == child) {
                    int flat = navMenu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    navMenu.performItemClick(null, flat, c);
                    settle();
                    assertEquals(child, activity.getCurrentEntry().getViewType());
                    return;
                }
            }
        }
        throw new AssertionError("no drawer entry " + group + " > " + child);
    }

    static ChooserView chooserView(View v) {
        if (v instanceof ChooserView && v.isShown()) return (ChooserView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ChooserView found = chooserView(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<String> rows() {
        ChooserView view = chooserView(activity.getWindow().getDecorView());
        assertNotNull(view);
        List<String> names = new ArrayList<>();
        AbsListView list = view.getCurrentAbsListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((BrowsableItem) list.getAdapter().getItem(i)).getFullName());
        }
        return names;
    }

    private void tap(String name) {
        AbsListView list = chooserView(activity.getWindow().getDecorView()).getCurrentAbsListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((BrowsableItem) list.getAdapter().getItem(i)).getFullName())) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    private String emptyText() {
        ChooserView view = chooserView(activity.getWindow().getDecorView());
        TextView empty = view.findViewById(R.id.textViewEmpty);
        return empty.isShown() ? empty.getText().toString() : null;
    }

    @Test
    public void librariesListTheRegisteredMediaAndAnEmptyOneSaysSo() {
        start();
        openDrawerEntry(LibraryType.LIBRARY, LibraryType.IMAGE);
        assertEquals("[Holiday]", rows().toString());
        tap("Holiday");
        List<String> images = rows();
        assertEquals(2, images.size());
        assertTrue(images.toString(), images.contains("beach.png") && images.contains("sea.png"));

        openDrawerEntry(LibraryType.LIBRARY, LibraryType.VIDEO);
        tap("Movies");
        assertEquals("[clip.mp4]", rows().toString());

        openDrawerEntry(LibraryType.LIBRARY, LibraryType.DOCUMENT);
        tap("application/pdf");
        assertEquals("[report.pdf]", rows().toString());

        openDrawerEntry(LibraryType.LIBRARY, LibraryType.AUDIO);
        assertEquals("[]", rows().toString());
        assertNotNull(emptyText());
    }

    static View findShown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShown(g.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The colours of the bitmaps the list's image views show. */
    private static void shownColors(View v, List<Integer> colors) {
        if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            colors.add(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) shownColors(g.getChildAt(i), colors);
        }
    }

    @Test
    public void gridShowsThumbnailsDecodedFromTheImages() {
        start();
        openDrawerEntry(LibraryType.LIBRARY, LibraryType.IMAGE);
        tap("Holiday");
        List<Integer> colors = new ArrayList<>();
        shownColors(chooserView(activity.getWindow().getDecorView()).getCurrentAbsListView(), colors);
        assertTrue(colors.toString(), colors.contains(Color.RED) && colors.contains(Color.BLUE));
    }

    @Test
    public void recentListsTodaysFiles() {
        start();
        View more = findShown(activity.getWindow().getDecorView(), R.id.timelineMore);
        assertNotNull("Home's timeline shows today's files with a more link", more);
        more.performClick();
        settle();
        assertEquals(LibraryType.RECENT, activity.getCurrentEntry().getViewType());
        List<String> recent = rows();
        assertTrue(recent.toString(), recent.contains("beach.png") && recent.contains("clip.mp4")
                && recent.contains("report.pdf"));
    }
}
