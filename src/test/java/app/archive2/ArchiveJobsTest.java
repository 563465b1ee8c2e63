/*
 * Builds a small source tree, archives it with CompressTask in each ArchiveFormat, and reads every
 * archive back through ArchiveExtractor to compare each file's bytes with what was written. setUp
 * fills the expected map as it writes files, so the map's keys are the paths relative to the
 * source folder, which is the form the reader must report. compress runs the task on the calling
 * thread and returns its output file, which the tests hand to the reader. Two further tests build
 * archives directly, a 7z with no modification time and a zip whose nested folder has no parent
 * entry.
 */
package app.archive2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.archive.ArchiveExtractor;
import app.archive.ArchiveTask;
import app.database.AppDatabase;
import app.explorer.ArchiveEntry;
import app.explorer.ArchiveOptions;
import app.files2.StorageFile;
import app.model.ArchiveFormat;
import app.model.FileOperationException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Extract through ExtractTask's fallback reader, ArchiveExtractor (commons-compress and
 * zip4j), which a device without native 7-zip uses; the job tests run the native reader. What
 * CompressTask wrote is read back byte for byte, and a wrong zip password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric's application context, which both tasks need.
     */
    private Context context;
    private StorageFile srcDir;
    private StorageFile[] sources;
    /**
     * Relative path to exact content for each file setUp writes; the read-back test compares both
     * its key set and its values with what the reader yields.
     */
    private final Map<String, byte[]> expected = new HashMap<>();

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // the app opens its database at start; encrypted files are recorded there
        AppDatabase.getInstance();
        // free space for the space checks of the tasks
        ShadowStatFs.registerStats(tmp.getRoot(), 1_000_000, 1_000_000, 1_000_000);
        srcDir = new StorageFile(tmp.newFolder("src").getPath());
        StorageFile a = write("a.txt", "first file\n".getBytes("UTF-8"));
        // At 200,000 bytes this file takes 200 passes of the 1000-byte read loop, so reads that
        // span many buffers are covered.
        byte[] big = new byte[200_000];
        // The fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(big);
        StorageFile b = write("b.bin", big);
        write("folder/c.txt", "inside a folder".getBytes("UTF-8"));
        // The 0xff byte, which is -1 as a Java byte, checks that high bytes come back unchanged.
        write("folder/sub/d.bin", new byte[]{0, 1, 2, 3, (byte) 0xff});
        // The folder is passed as one source, and its files are expected back as "folder/c.txt"
        // and "folder/sub/d.bin", so the archive must keep paths relative to srcDir.
        sources = new StorageFile[]{a, b, new StorageFile(srcDir, "folder")};
    }

    private StorageFile write(String path, byte[] data) throws IOException {
        StorageFile f = new StorageFile(srcDir, path);
        // Creates "folder" and "folder/sub" for the nested paths; for top-level files the parent
        // already exists.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        // The key is the same relative path that was passed in, the form entry.getPath() must
        // match.
        expected.put(path, data);
        return f;
    }

    private StorageFile compress(ArchiveFormat format, String password) throws IOException {
        // Each call gets a fresh temporary folder, so the archives of different formats never
        // share an output path.
        ArchiveOptions options = new ArchiveOptions(tmp.newFolder().getPath(), "out");
        options.setFormat(format);
        options.setPassword(password);
        // Called before the task runs and before getOutputFile is read.
        options.prepareOutputFile();
        CompressTask task = new CompressTask(context, options, sources);
        task.run();
        // run() finishes on this thread, so the state is final here; a failure shows the task's
        // message.
        assertNull(task.getTaskState().getMessage(), task.getTaskState().getError());
        assertTrue(options.getOutputFile().length() > 0);
        return options.getOutputFile();
    }

    @Test
    public void javaReaderReadsWhatCompressTaskWrote() throws Exception {
        // Every ArchiveFormat value goes through the full compress-and-read cycle.
        for (ArchiveFormat format : ArchiveFormat.values()) {
            final Map<String, byte[]> read = new HashMap<>();
            final ArchiveExtractor reader = new ArchiveExtractor(compress(format, null));
            reader.extract(new ArchiveTask.EntryCallback() {
                @Override
                public void onEntry(Object archive, ArchiveEntry entry) throws IOException {
                    // Folder entries carry no bytes and are not keys in expected, so they are
                    // skipped.
                    if (entry.isDirectory()) {
                        return;
                    }
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    // The stream comes from the same reader and archive handle that the callback
                    // received.
                    ArchiveTask.InputSource in = reader.openStream(archive, entry);
                    byte[] buf = new byte[1000];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    read.put(entry.getPath(), out.toByteArray());
                }
            });
            // Equal key sets mean no file is missing and none is extra; the loop below then
            // compares the bytes.
            assertEquals(format.toString(), expected.keySet(), read.keySet());
            for (String path : expected.keySet()) {
                assertArrayEquals(format + " " + path, expected.get(path), read.get(path));
            }
        }
        // a password-protected zip asks for its password, and a wrong one is refused
        ArchiveExtractor reader = new ArchiveExtractor(compress(ArchiveFormat.ZIP, "s3cret!"));
        // The archive was written with a different password, so extract must fail rather than call
        // back.
        reader.setPassword("nope");
        try {
            reader.extract(new ArchiveTask.EntryCallback() {
                @Override
                public void onEntry(Object archive, ArchiveEntry entry) {
                }
            });
            // Reached only if extract returned normally.
            throw new AssertionError("wrong password accepted");
        } catch (FileOperationException e) {
            assertEquals(FileOperationException.ErrorType.WRONG_PASSWORD, e.getErrorType());
        }
    }

    @Test
    public void javaReaderListsSevenZWithoutModificationTimes() throws Exception {
        // 7-Zip leaves the times out on request (-mtm-)
        java.io.File file = tmp.newFile("notimes.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(file)) {
            // No modification date is set on the entry, so the archive stores no time for it.
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName("a.txt");
            out.putArchiveEntry(entry);
            out.write(expected.get("a.txt"));
            out.closeArchiveEntry();
        }
        final List<String> listed = new ArrayList<>();
        new ArchiveExtractor(new StorageFile(file.getPath())).extract(new ArchiveTask.EntryCallback() {
            @Override
            public void onEntry(Object archive, ArchiveEntry entry) {
                listed.add(entry.getPath());
            }
        });
        // The entry is listed once, by name, even without a time.
        assertEquals(Collections.singletonList("a.txt"), listed);
    }

    @Test
    public void extractCreatesANestedFolderWithoutAParentEntry() throws Exception {
        // many zip writers name a nested folder without an entry for its parent
        java.io.File zip = tmp.newFile("nested.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
            // The only entry is "top/empty/"; no entry exists for "top/".
            out.putNextEntry(new java.util.zip.ZipEntry("top/empty/"));
            out.closeEntry();
        }
        // The destination does not exist before the task runs.
        StorageFile dest = new StorageFile(tmp.getRoot().getPath(), "nested");
        ExtractTask task = new ExtractTask(context, new StorageFile(zip.getPath()), dest);
        task.run();
        assertNull(task.getTaskState().getMessage(), task.getTaskState().getError());
        // The extractor must have created "top" itself to make "top/empty".
        assertTrue(new StorageFile(dest, "top/empty").isDirectory());
    }
}
