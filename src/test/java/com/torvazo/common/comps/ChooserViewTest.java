package com.torvazo.common.comps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.browser.BrowsableItem;
import app.browser.FileItem;
import app.browser.ToggleState;
import app.common.SortOrder;
import app.files2.BitmapDrawableCache;
import app.files2.StorageFile;

/**
 * Every file list is a ChooserView: opening a folder lists its entries (sorted by name: folders
 * first, then files), and each row shows the entry's name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChooserViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openingAFolderListsItsEntries() throws Exception {
        File dir = tmp.newFolder("docs");
        new File(dir, "b.txt").createNewFile();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "sub").mkdir();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextThemeWrapper context = new ContextThemeWrapper(activity, R.style.AppTheme_Light);
        ChooserView chooserView = new ChooserView(context, null);
        // As the explorer fragments do before showing the view: thumbnails go through a memory cache.
        chooserView.setThumbCatcher(new BitmapDrawableCache(1 << 20, null));
        activity.setContentView(chooserView);

        chooserView.setOrder(SortOrder.UP_NAME);
        chooserView.open(new FolderItem(context, new StorageFile(dir.getAbsolutePath())));
        long deadline = SystemClock.uptimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!chooserView.isLoadCompleted() && SystemClock.uptimeMillis() < deadline);

        assertTrue(chooserView.isLoadCompleted());
        assertEquals(3, chooserView.getCount());
        List<String> names = new ArrayList<>();
        for (BrowsableItem item : chooserView.getItems()) names.add(item.getName3(true));
        assertEquals(Arrays.asList("sub", "a.txt", "b.txt"), names);

        AbsListView list = chooserView.getCurrentAbsListView();
        assertEquals(3, list.getAdapter().getCount());
        // With extensions off (the default), a row shows the name without its extension.
        View row = list.getAdapter().getView(2, null, list);
        assertTrue(containsText(row, "b"));
        assertFalse(containsText(row, "b.txt"));
    }

    /** A plain local folder or file, as the explorer's entries are. */
    static class FolderItem extends FileItem {
        FolderItem(android.content.Context context, StorageFile file) {
            super(context, file);
        }

        @Override
        protected FileItem createParentItem(StorageFile parent) {
            return new FolderItem(getContext3(), parent);
        }

        @Override
        public BrowsableItem[] listChildren(ToggleState state) {
            List<BrowsableItem> children = new ArrayList<>();
            for (StorageFile child : file.listFiles()) children.add(new FolderItem(getContext3(), child));
            return children.toArray(new BrowsableItem[0]);
        }

        @Override
        public void prepare() {
        }

        @Override
        public void release() {
        }

        @Override
        public boolean applyThumbnail(ImageView imageView) {
            return false;
        }

        @Override
        public boolean canRead() {
            return true;
        }
    }

    private static boolean containsText(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
