/*
 * Finds files with identical content on external storage by querying the MediaStore files table
 * and recording each group of matches in RedundantFileTable. Candidates come from rows with the
 * same size, and content is compared through the leading range read by FileUtils.readRange. The
 * scan is done in run(). With no target file it first rebuilds groups that have gone stale, then
 * scans either everything or only rows changed since the last scan, which are told apart by a
 * timestamp kept in AppDatabase. Each group shares one int rank, and that rank is how
 * cleanStaleGroups and run later delete a group.
 */
package app.analyzer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.browser.ConfigValue;
import app.database.AppDatabase;
import app.database.RedundantFileTable;
import app.explorer.SortableEntry2;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.model.PreferenceKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DuplicateFinder extends Thread {

    /**
     * Set once by startOnce and never cleared in this class, so startOnce launches at most one
     * finder per process.
     */
    private static boolean started;

    private Context context;

    private StorageFile file;

    public DuplicateFinder(Context context) {
        this.context = context;
    }

    /**
     * Returns false when spec2 can't be read or when its bytes differ in length or in any position
     * from first. Only the range returned by readRange for offset 0 and the 1024 arguments is
     * compared, so bytes outside that range don't affect the result.
     */
    private boolean sameContent(byte[] first, StorageFile spec2) {
        byte[] second;
        try {
            second = FileUtils.readRange(spec2, 0, 1024, 1024, null);
        } catch (Exception e) {
            return false;
        }
        if (first.length != second.length) {
            return false;
        }
        for (int i = 0; i < first.length; i++) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when RedundantFileTable already reports the path through containsPath. This
     * means a file whose group is already recorded is not grouped again when scanAll reaches its
     * other members.
     */
    private List findDuplicates(StorageFile file) {
        if (RedundantFileTable.getInstance().containsPath(file.getPath())) {
            return null;
        }
        Uri collection = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
        };

        // Excludes the file itself by path and asks only for rows whose recorded size equals the
        // file's current length.
        String selection = MediaStore.Files.FileColumns.DATA + " <> ? and " +
            MediaStore.Files.FileColumns.SIZE + " = ?"
            ;
        String[] selectionArgs = new String[]{file.getPath(), String.valueOf(file.length())};

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
            collection,
            projection,
            selection,
            selectionArgs,
            null
        );
        List sameSizes = new ArrayList();

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(projection[1]));
                    StorageFile spec2 = new StorageFile(path);
                    // MediaStore rows can lag behind the disk, so each row is checked again
                    // against the real file before it becomes a candidate.
                    if (spec2.isFile() && spec2.length() == size) {
                        sameSizes.add(spec2);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return buildDuplicateGroup(file, sameSizes);
    }

    /**
     * The stored value is in milliseconds and is 0 when no scan has been saved. A positive value
     * selects the incremental query.
     */
    private void scanAll() {
        long lastSearch = AppDatabase.getInstance().getConfig(PreferenceKey.REDUNDANT_LAST_LOAD.value).getLong(0);
        Uri collection = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
        };

        String selection;
        if (lastSearch > 0) {
            // DATE_ADDED and DATE_MODIFIED are in seconds, so the millisecond mark is divided. For
            // example, 5,000,500 ms becomes 5,000 s. A stored value of 1 becomes 0, which matches
            // every row with a positive size.
            long timestamp2 = lastSearch / 1000;
            selection = MediaStore.Files.FileColumns.SIZE + " > 0 and (" +
                MediaStore.Files.FileColumns.DATE_ADDED + " >= " + timestamp2 + " or " +
                MediaStore.Files.FileColumns.DATE_MODIFIED + " >= " + timestamp2 + ")"
                ;
        } else {
            // Full scan: only sizes shared by more than one typed, non-empty row can hold
            // duplicates, so the subquery on the files table limits the rows to those sizes.
            selection = MediaStore.Files.FileColumns.SIZE + " > 0 " +
                "and _size in (" +
                "   select " + MediaStore.Files.FileColumns.SIZE + " from files" +
                "    where " + MediaStore.Files.FileColumns.MIME_TYPE + " is not null and " + MediaStore.Files.FileColumns.SIZE + " > 0" +
                "    group by " + MediaStore.Files.FileColumns.SIZE +
                "    having count(*) > 1" +
                " )"
                ;
        }
        // Largest files are processed first. Their groups are then in the table before their other
        // members come up, and findDuplicates skips those members.
        String sortOrder = MediaStore.Files.FileColumns.SIZE + " desc";

        // Taken before the query, so files added or changed while the scan runs still fall inside
        // the next incremental window.
        long now = System.currentTimeMillis();

        Cursor cursor;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(
                collection,
                projection,
                selection,
                null,
                sortOrder
            );

            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(projection[1]));
                        StorageFile file;
                        try {
                            file = new StorageFile(path);
                        } catch (RuntimeException re) {
                            new StringBuilder().append("invalid path: ").append(path);
                            continue;
                        }
                        if (file.isFile() && file.length() == size) {
                            removeDuplicates(file);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Saved only after the whole cursor has been processed.
            AppDatabase.getInstance().saveConfig(new ConfigValue(PreferenceKey.REDUNDANT_LAST_LOAD.value, now));
        } catch (RuntimeException re) {
            // If a first full scan throws, 1 is stored so that the next run uses the incremental
            // query with a 0-second threshold instead of the subquery.
            if (lastSearch == 0) {
                AppDatabase.getInstance().saveConfig(new ConfigValue(PreferenceKey.REDUNDANT_LAST_LOAD.value, 1));
            }
        }
    }

    /**
     * Inserts every entry of the group found for file, origin included. Nothing is inserted when
     * findDuplicates returns null.
     */
    private void removeDuplicates(StorageFile file) {
        List duplicates = findDuplicates(file);
        if (duplicates != null) {
            for (Iterator iterator = duplicates.iterator(); iterator.hasNext();) {
                SortableEntry2 spec = (SortableEntry2) iterator.next();
                RedundantFileTable.getInstance().insert(spec);
            }
        }
    }

    /**
     * Returns null when there are no same-size candidates, when file itself can't be read, or when
     * no candidate matches its content. Otherwise it returns the group with file's entry first.
     */
    private List buildDuplicateGroup(StorageFile file, List sameSizes) {
        if (sameSizes.isEmpty()) {
            return null;
        }

        List sameContent = new ArrayList();
        // One rank is shared by every entry in the group and serves as its group id. nanoTime is
        // cast down to int.
        int rank = (int) System.nanoTime();

        SortableEntry2 origin = new SortableEntry2(rank,
            file.getPath(), file.length());

        sameContent.add(origin);
        byte[] content;
        try {
            content = FileUtils.readRange(file, 0, 1024, 1024, null);
        } catch (Exception e) {
            return null;
        }


        for (Iterator iterator = sameSizes.iterator(); iterator.hasNext();) {
            StorageFile spec = (StorageFile) iterator.next();
            if (sameContent(content, spec)) {
                SortableEntry2 next = new SortableEntry2(rank,
                    spec.getPath(), spec.length());
                sameContent.add(next);
            }
        }
        if (sameContent.size() == 1) {
            return null;
        }
        return sameContent;
    }

    /**
     * A group whose member has vanished or changed length is deleted as a whole. Its remaining
     * members are then searched again, so the ones that still match form a new group under a fresh
     * rank.
     */
    private void cleanStaleGroups() {
        SortableEntry2 entry;
        List<Integer> ranks = (List<Integer>) RedundantFileTable.getInstance().getGroupIds(0);

        for (Integer rank : ranks) {
            List entries = RedundantFileTable.getInstance().getAllForGroup(rank);
            entry = null;

            for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
                SortableEntry2 spec = (SortableEntry2) iterator.next();
                StorageFile file = new StorageFile(spec.getLabel());
                // The current length is compared with the entry's getTimestamp() value. The first
                // mismatch marks the group as stale.
                if (!file.isFile() || file.length() != spec.getTimestamp()) {
                    entry = spec;
                    break;
                }
            }
            if (entry != null) {
                // The group is deleted before its members are re-searched. Otherwise containsPath
                // would still report them and findDuplicates would skip them.
                RedundantFileTable.getInstance().deleteGroup(entry.getRank());
                for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
                    SortableEntry2 spec = (SortableEntry2) iterator.next();
                    if (spec.getLabel().equals(entry.getLabel())) {
                        continue;
                    }
                    StorageFile file = new StorageFile(spec.getLabel());
                    if (file.isFile()) {
                        removeDuplicates(file);
                    }
                }
            }
        }
    }

    public static synchronized void startOnce(Context context) {
        if (started) {
            return;
        }
        started = true;
        new DuplicateFinder(context).start();
    }

    @Override
    public void run() {
        // Stale groups are rebuilt before scanAll, so the scan's path check sees the table as it
        // is now.
        if (file == null) {
            cleanStaleGroups();
            scanAll();
        } else {
            if (!file.isFile()) {
                "Invalid file to load: ".concat(String.valueOf(file));
                return;
            }
            // The file's old group is removed first, so the search that follows can regroup it
            // under a new rank.
            SortableEntry2 lastEntry = RedundantFileTable.getInstance().getEntry(file.getPath());
            if (lastEntry != null) {
                RedundantFileTable.getInstance().deleteGroup(lastEntry.getRank());
            }
            removeDuplicates(file);
        }
    }
}
