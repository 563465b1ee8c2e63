package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.files2.StorageFile;

/**
 * The file rows the local browser lists: name and extension, child count, and which row is the
 * parent of which.
 */
@RunWith(RobolectricTestRunner.class)
public class FileItemTest {

    private static class Row extends FileItem {
        Row(Context context, StorageFile f) {
            super(context, f);
        }

        @Override
        protected FileItem createParentItem(StorageFile parent) {
            return new Row(context, parent);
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
        public BrowsableItem[] listChildren(ToggleState state) {
            return new BrowsableItem[0];
        }

        @Override
        public boolean canRead() {
            return true;
        }
    }

    @Test
    public void rowsDescribeTheirFilesAndParents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("items").toFile();
        File notes = new File(dir, "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write(new byte[] {1, 2, 3, 4, 5});
        }
        new File(dir, "b").mkdir();
        new File(dir, "c.tar.gz").createNewFile();

        Row folder = new Row(context, new StorageFile(dir.getPath()));
        Row file = new Row(context, new StorageFile(notes.getPath()));

        assertTrue(folder.isDirectory());
        assertEquals(3, folder.getChildCount());
        assertEquals("notes", file.getBaseName());
        assertEquals("txt", file.getExtension());
        assertEquals("notes.txt", file.getFullName());
        assertEquals(5, file.getLength());

        assertTrue(folder.isParentOf(file));
        assertFalse(file.isParentOf(folder));
        assertFalse(folder.isParentOf(folder));
        assertEquals(folder, file.getParent2());
        assertTrue(file.exists2());
        notes.delete();
        assertFalse(file.exists2());
    }
}
