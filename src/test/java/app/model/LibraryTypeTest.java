package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The groups of entries the navigation drawer lists under each super-category.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTypeTest {

    @Test
    public void drawerGroupsHoldTheirEntries() {
        assertEquals(Arrays.asList(LibraryType.GOOGLE_DRIVE, LibraryType.ONE_DRIVE), LibraryType.getCloudTypes());
        assertTrue(LibraryType.getLocalTypes().containsAll(Arrays.asList(LibraryType.ROOT, LibraryType.RECYCLE_BIN, LibraryType.HIDDEN)));
        assertTrue(LibraryType.getNetworkTypes().contains(LibraryType.LAN_CLIENT));
        assertTrue(LibraryType.getToolTypes().contains(LibraryType.TEXT_EDITOR));
        assertEquals(Arrays.asList(LibraryType.WIFI_DIRECT), LibraryType.getExperimentalTypes());
        for (LibraryType type : LibraryType.getLibraryTypes()) {
            assertTrue(type + " is a media library", type.code > 300 && type.code < 400);
        }
        assertEquals(LibraryType2.ALL, LibraryType2.getTypes().get(0));
        assertFalse(LibraryType2.getTypes().contains(LibraryType2.OTHER));
    }

    @Test
    public void eachCallGivesItsOwnList() {
        List<LibraryType> tools = LibraryType.getToolTypes();
        tools.clear();
        assertFalse(LibraryType.getToolTypes().isEmpty());
    }
}
