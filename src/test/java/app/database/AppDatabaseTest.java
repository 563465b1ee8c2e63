package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.browser.ConfigValue;
import app.explorer.QuickAccessEntry;
import app.explorer.RecycledFileInfo;
import app.model.LocationType;

/**
 * The app's databases open under the app (MyApp) and keep what is written to their tables.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void quickAccessRowsRoundTrip() {
        QuickAccessTable table = QuickAccessTable.getInstance();
        AppDatabase.getInstance();
        QuickAccessEntry entry = new QuickAccessEntry(LocationType.LOCAL, "/sdcard/Music", "Music", "extra");
        assertTrue(table.insert(entry) > 0);
        // The (type, path) key is unique.
        assertEquals(-1, table.insert(entry));

        QuickAccessEntry read = table.getEntry(LocationType.LOCAL, "/sdcard/Music");
        assertEquals("Music", read.getName());
        assertEquals("extra", read.getData());
        assertTrue(table.containsPathOrName(LocationType.LOCAL, "/other", "Music"));
        assertFalse(table.containsPathOrName(LocationType.LOCAL, "/other", "Video"));
        assertNull(table.getEntry(LocationType.ONE_DRIVE, "/sdcard/Music"));

        table.delete(LocationType.LOCAL, "/sdcard/Music");
        assertNull(table.getEntry(LocationType.LOCAL, "/sdcard/Music"));
    }

    @Test
    public void configValuesAreKeptByCode() {
        AppDatabase db = AppDatabase.getInstance();
        db.saveConfig(new ConfigValue(9001, "first"));
        db.saveConfig(new ConfigValue(9001, "second"));
        assertEquals("second", db.getConfig(9001).getString(null));
        db.deleteConfig(9001);
        assertFalse(db.hasConfig(9001));
        assertNull(db.getConfig(9001).getString(null));
    }

    @Test
    public void recycledFilesAreRecordedInBothDatabases() {
        RecycledFileManager manager = RecycledFileManager.getInstance();
        int before = manager.count();
        RecycledFileInfo info = new RecycledFileInfo("uuid-1.txt", "/sdcard/a.txt", new Date(1234L));
        assertTrue(manager.add(info) > 0);
        assertEquals(before + 1, manager.count());
        RecycledFileInfo read = manager.get("uuid-1.txt");
        assertEquals("/sdcard/a.txt", read.getName());
        assertEquals(1234L, read.getDeletedDate().getTime());
        // The copy in the second database restores a lost row.
        RecycledFileTable.getInstance().delete("uuid-1.txt");
        manager.sync();
        assertEquals("/sdcard/a.txt", manager.get("uuid-1.txt").getName());

        manager.remove("uuid-1.txt");
        assertNull(manager.get("uuid-1.txt"));
        assertEquals(before, manager.count());
    }
}
