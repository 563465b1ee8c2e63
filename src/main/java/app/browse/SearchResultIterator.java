/*
 * Lazily fetches search results from the external MediaStore files table for a SearchTask. It
 * filters by name, folder, scope, size and modification time, and orders by the chooser's current
 * sort order. The first next() call runs the query and buffers every matching path as a
 * StorageFile; later calls hand out LocalFileEntry wrappers from that buffer. reset() empties the
 * buffer so that the next call queries again, and cancel() stops a query loop that is still
 * reading rows.
 */
package app.browse;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.browser.BrowsableItem;
import app.browser.ToggleState;
import app.common.ResettableIterator;
import app.common.SortOrder;
import app.explorer.LocalFileEntry;
import app.files2.StorageFile;

import java.util.ArrayList;
import java.util.List;

class SearchResultIterator implements ResettableIterator {

    final SearchTask task;
    final StorageFile folder;

    /**
     * Checked between cursor rows. Once set it stays set, because nothing here clears it.
     */
    private final ToggleState canceled;
    private final List results;
    /**
     * Index of the next result to hand out. It also keeps the query from running again once
     * results have been given out.
     */
    private int count;

    SearchResultIterator(SearchTask searchTask, StorageFile fileDir) {
        task = searchTask;
        folder = fileDir;
        canceled = new ToggleState();
        results = new ArrayList();
    }

    /**
     * Maps each chooser sort order to a MediaStore column with asc or desc; for example, DOWN_SIZE
     * becomes the size column descending. Any other order throws.
     */
    private String sortOrderClause() {
        SortOrder order = task.fragment.getChooserView().getOrder();

        switch (order) {
            case UP_NAME:
            case DOWN_NAME:
                return MediaStore.MediaColumns.DISPLAY_NAME + (order == app.common.SortOrder.UP_NAME ? " asc" : " desc");
            case UP_TIME:
            case DOWN_TIME:
                return MediaStore.MediaColumns.DATE_MODIFIED + (order == app.common.SortOrder.UP_TIME ? " asc" : " desc");
            case UP_SIZE:
            case DOWN_SIZE:
                return MediaStore.MediaColumns.SIZE + (order == app.common.SortOrder.UP_SIZE ? " asc" : " desc");
            case UP_TYPE:
            case DOWN_TYPE:
                return MediaStore.MediaColumns.MIME_TYPE + (order == app.common.SortOrder.UP_TYPE ? " asc" : " desc");
            default:
                throw new IllegalArgumentException("Unk. chooser order: " + order);
        }
    }

    private String selectionClause() {
        // Single quotes are doubled so that user text stays inside the SQL string literal
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + " like '%" + String.valueOf(task.search.getQuery()).replace("'", "''") + "%' COLLATE NOCASE";

        // The folder prefix is added only when the folder has a parent, so a search from the
        // file-system root covers everything. The appended slash keeps a folder such as /a/b from
        // matching /a/bc.
        if (folder.getParentFile() != null) {
            selection = selection + " and " + MediaStore.MediaColumns.DATA + " like '" + (folder.getPath() + "/").replace("'", "''") + "%'";
        }

        // Most scopes narrow by MIME type. The exceptions are APP, which matches paths ending in
        // .apk; DOC, which excludes image, audio and video types; and UNK, which keeps rows
        // without a MIME type. An unknown scope throws.
        switch (task.search.getScope()) {
            case ANY:
                break;
            case IMAGE:
                selection = selection + " and " + MediaStore.MediaColumns.MIME_TYPE + " like '%image/%'";
                break;
            case AUDIO:
                selection = selection + " and " + MediaStore.MediaColumns.MIME_TYPE + " like '%audio/%'";
                break;
            case VIDEO:
                selection = selection + " and " + MediaStore.MediaColumns.MIME_TYPE + " like '%video/%'";
                break;
            case APP:
                selection = selection + " and " + MediaStore.MediaColumns.DATA + " like '%.apk'";
                break;
            case DOC:
                selection = selection + " and " + MediaStore.MediaColumns.MIME_TYPE + " not like '%image/%'";
                selection = selection + " and " + MediaStore.MediaColumns.MIME_TYPE + " not like '%audio/%'";
                selection = selection + " and " + MediaStore.MediaColumns.MIME_TYPE + " not like '%video/%'";
                break;
            case UNK:
                selection = selection + " and " + MediaStore.MediaColumns.MIME_TYPE + " is null";
                break;
            default:
                throw new IllegalArgumentException("Unk. scope: " + task.search.getScope());
        }

        // A value of -1 marks an unset bound.
        if (task.search.getSizeMin() != -1L) {
            selection = selection + " and " + MediaStore.MediaColumns.SIZE + " >= " + task.search.getSizeMin();
        }
        if (task.search.getSizeMax() != -1L) {
            selection = selection + " and " + MediaStore.MediaColumns.SIZE + " <= " + task.search.getSizeMax();
        }
        // Dates are in milliseconds while DATE_MODIFIED holds seconds, so the bounds are divided
        // by 1000 with truncation; 90,500 ms becomes 90.
        if (task.search.getDateMin() != -1L) {
            selection = selection + " and " + MediaStore.MediaColumns.DATE_MODIFIED + " >= " + task.search.getDateMin() / 1000;
        }
        if (task.search.getDateMax() != -1L) {
            selection = selection + " and " + MediaStore.MediaColumns.DATE_MODIFIED + " <= " + task.search.getDateMax() / 1000;
        }

        return selection;
    }

    private void queryResults() {
        // Runs only while nothing has been handed out; after reset() it can run again.
        if (count > 0) return;

        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_MODIFIED};
        String selection = selectionClause();
        String sortOrder = sortOrderClause();

        // A null cursor leaves the results empty.
        Cursor cursor = task.fragment.getContext().getContentResolver().query(
                uri, projection, selection, null, sortOrder);
        if (cursor != null) {
            try {
                // Stops reading early once canceled; rows read so far stay in the list.
                while (cursor.moveToNext() && !canceled.isEnabled()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));

                    StorageFile file;
                    // Paths that StorageFile rejects with a RuntimeException are skipped instead
                    // of ending the search.
                    try {
                        file = new StorageFile(path);
                    } catch (RuntimeException e) {
                        continue;
                    }

                    results.add(file);
                }
            } finally {
                // Closed in finally, so an exception while reading still releases the cursor.
                cursor.close();
            }
        }
    }

    @Override
    public boolean hasNext() {
        // Always true; this iterator does not signal exhaustion itself.
        return true;
    }

    @Override
    public BrowsableItem next() {
        // The query runs when the buffer is used up. On the first call this means both values are
        // zero.
        if (count == results.size()) {
            queryResults();
        }
        StorageFile file = (StorageFile) results.get(count++);
        return new LocalFileEntry(task.fragment, file);
    }

    @Override
    public void remove() {
    }

    @Override
    public void reset() {
        results.clear();
        count = 0;
    }

    @Override
    public void cancel() {
        canceled.setEnabled(true);
    }
}
