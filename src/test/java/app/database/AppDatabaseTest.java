/*
 * Round-trips one quick-access entry through QuickAccessTable: insert, duplicate insert, lookup by
 * (type, path), match on path or name, and delete. Each step is checked against the table's return
 * values.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.explorer.QuickAccessEntry;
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
        // A successful insert returns a positive row id.
        assertTrue(table.insert(entry) > 0);
        // The (type, path) key is unique.
        assertEquals(-1, table.insert(entry));

        QuickAccessEntry read = table.getEntry(LocationType.LOCAL, "/sdcard/Music");
        assertEquals("Music", read.getName());
        assertEquals("extra", read.getData());
        // True when either the path or the name matches: here "/other" matches nothing, but the
        // name "Music" does.
        assertTrue(table.containsPathOrName(LocationType.LOCAL, "/other", "Music"));
        assertFalse(table.containsPathOrName(LocationType.LOCAL, "/other", "Video"));
        // Lookups are keyed on the type as well, so the same path under ONE_DRIVE finds nothing.
        assertNull(table.getEntry(LocationType.ONE_DRIVE, "/sdcard/Music"));

        table.delete(LocationType.LOCAL, "/sdcard/Music");
        // After delete, the same lookup returns null.
        assertNull(table.getEntry(LocationType.LOCAL, "/sdcard/Music"));
    }
}
