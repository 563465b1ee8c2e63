package app.drive;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import app.browser.BrowsableItem;
import app.browser.MenuItem;
import com.torvazo.fsexplorer.JobUi;

/** What the remote-storage job tests do on a FileListFragment: read its list, tap an item's menu. */
final class RemoteListUi {

    private RemoteListUi() {
    }

    /** The listed names, sorted. */
    static List<String> sortedNames(FileListFragment list) {
        List<String> names = JobUi.names(list.getChooserView());
        Collections.sort(names);
        return names;
    }

    /** Taps an entry of a listed item's menu, as the menu does (its listener with no view). */
    static void tapItemMenu(FileListFragment list, String name, int titleRes) {
        BrowsableItem item = null;
        for (BrowsableItem each : list.getChooserView().getItems()) {
            if (each.getFullName().equals(name)) item = each;
        }
        if (item == null) throw new AssertionError("not listed: " + name + " in " + sortedNames(list));
        String title = list.getString(titleRes);
        for (MenuItem entry : list.toItemList(item)) {
            if (entry.getTitle().equals(title)) {
                assertTrue(title, entry.isEnabled());
                entry.getListener().onClick(null);
                JobUi.settle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }
}
