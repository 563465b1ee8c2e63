package app.archive2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.archive.ArchiveExtractor;
import app.archive.ArchiveExtractor2;
import app.archive.ArchiveTask;
import app.database.AppDatabase;
import app.explorer.ArchiveEntry;
import app.explorer.ArchiveOptions;
import app.files2.StorageFile;
import app.model.ArchiveFormat;
import app.model.FileOperationException;
import app.model.NameProvider;

import com.torvazo.fsexplorer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Compress (J12) and extract (J13) through CompressTask and ExtractTask and the two readers, and
 * encrypt/decrypt (J11) through CryptoTask, on files made here; results are compared byte for byte.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private StorageFile srcDir;
    private StorageFile[] sources;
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
        byte[] big = new byte[200_000];
        new Random(7).nextBytes(big);
        StorageFile b = write("b.bin", big);
        write("folder/c.txt", "inside a folder".getBytes("UTF-8"));
        write("folder/sub/d.bin", new byte[]{0, 1, 2, 3, (byte) 0xff});
        sources = new StorageFile[]{a, b, new StorageFile(srcDir, "folder")};
    }

    private StorageFile write(String path, byte[] data) throws IOException {
        StorageFile f = new StorageFile(srcDir, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        expected.put(path, data);
        return f;
    }

    private StorageFile compress(ArchiveFormat format, String password) throws IOException {
        ArchiveOptions options = new ArchiveOptions(tmp.newFolder().getPath(), "out");
        options.setFormat(format);
        options.setPassword(password);
        options.prepareOutputFile();
        CompressTask task = new CompressTask(context, options, sources);
        task.run();
        assertNull(task.getTaskState().getMessage(), task.getTaskState().getError());
        assertTrue(options.getOutputFile().length() > 0);
        return options.getOutputFile();
    }

    private ExtractTask extract(StorageFile archive, final String password) {
        StorageFile dest = new StorageFile(tmp.getRoot().getPath(), "x-" + archive.getName() + "-" + password);
        ExtractTask task = new ExtractTask(context, archive, dest);
        task.setReaderOptions(new NameProvider() {
            @Override
            public String getName() {
                return password;
            }
        });
        task.run();
        return task;
    }

    private void assertExtracted(ExtractTask task) throws IOException {
        assertNull(task.getTaskState().getMessage(), task.getTaskState().getError());
        assertEquals(3, task.getExtractedFiles().length);
        StorageFile dest = task.getExtractedFiles()[0].getParentFile();
        for (Map.Entry<String, byte[]> e : expected.entrySet()) {
            File f = new File(dest, e.getKey());
            assertTrue(e.getKey(), f.isFile());
            assertArrayEquals(e.getKey(), e.getValue(), Files.readAllBytes(f.toPath()));
        }
        assertTrue(new File(dest, "folder/sub").isDirectory());
    }

    @Test
    public void zipPlainAndWithAesPasswordRoundTrip() throws Exception {
        // the native-reader path (a7zip stand-in) is the one ExtractTask picks
        assertTrue(ArchiveExtractor2.isNativeLoaded());
        assertExtracted(extract(compress(ArchiveFormat.ZIP, null), null));

        StorageFile zip = compress(ArchiveFormat.ZIP, "s3cret!");
        FileHeader header = new ZipFile(zip).getFileHeader("b.bin");
        assertTrue(header.isEncrypted());
        assertEquals(EncryptionMethod.AES, header.getEncryptionMethod());
        assertExtracted(extract(zip, "s3cret!"));
    }

    @Test
    public void wrongZipPasswordIsRefused() throws Exception {
        StorageFile zip = compress(ArchiveFormat.ZIP, "s3cret!");
        ExtractTask task = extract(zip, "nope");
        assertEquals(context.getString(R.string.invalid_password), task.getTaskState().getMessage());
        assertFalse(task.getTaskState().isCancelled());
    }

    @Test
    public void sevenZAndTarRoundTrip() throws Exception {
        StorageFile sevenZ = compress(ArchiveFormat.SEVEN_Z, null);
        // entry times are the files' times (in milliseconds, not NTFS units)
        try (SevenZFile in = new SevenZFile(sevenZ)) {
            for (SevenZArchiveEntry e : in.getEntries()) {
                if ("a.txt".equals(e.getName())) {
                    long mtime = new File(srcDir, "a.txt").lastModified();
                    assertEquals(mtime, e.getLastModifiedDate().getTime(), 2000);
                }
            }
        }
        assertExtracted(extract(sevenZ, null));
        assertExtracted(extract(compress(ArchiveFormat.TAR, null), null));
    }

    @Test
    public void splitZipVolumesAreExtractedWhole() throws Exception {
        StorageFile dir = new StorageFile(tmp.newFolder("split").getPath());
        StorageFile zip = new StorageFile(dir, "set.zip");
        ZipParameters params = new ZipParameters();
        params.setIncludeRootFolder(false);
        new ZipFile(zip).createSplitZipFileFromFolder(srcDir, params, true, 65536);
        assertTrue(new File(dir, "set.z01").isFile());
        // opened from any volume, the whole set is extracted
        assertExtracted(extract(new StorageFile(dir, "set.z01"), null));
    }

    @Test
    public void javaReaderReadsWhatCompressTaskWrote() throws Exception {
        for (ArchiveFormat format : ArchiveFormat.values()) {
            final Map<String, byte[]> read = new HashMap<>();
            final ArchiveExtractor reader = new ArchiveExtractor(compress(format, null));
            reader.extract(new ArchiveTask.EntryCallback() {
                @Override
                public void onEntry(Object archive, ArchiveEntry entry) throws IOException {
                    if (entry.isDirectory()) {
                        return;
                    }
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    ArchiveTask.InputSource in = reader.openStream(archive, entry);
                    byte[] buf = new byte[1000];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    read.put(entry.getPath(), out.toByteArray());
                }
            });
            assertEquals(format.toString(), expected.keySet(), read.keySet());
            for (String path : expected.keySet()) {
                assertArrayEquals(format + " " + path, expected.get(path), read.get(path));
            }
        }
        // a password-protected zip asks for its password, and a wrong one is refused
        ArchiveExtractor reader = new ArchiveExtractor(compress(ArchiveFormat.ZIP, "s3cret!"));
        reader.setPassword("nope");
        try {
            reader.extract(new ArchiveTask.EntryCallback() {
                @Override
                public void onEntry(Object archive, ArchiveEntry entry) {
                }
            });
            throw new AssertionError("wrong password accepted");
        } catch (FileOperationException e) {
            assertEquals(FileOperationException.ErrorType.WRONG_PASSWORD, e.getErrorType());
        }
    }

    @Test
    public void encryptAndDecryptWithPassword() throws Exception {
        StorageFile file = sources[1];
        byte[] original = expected.get("b.bin");
        CryptoTask encrypt = new CryptoTask(context, file, "pass1234", true);
        encrypt.run();
        assertNull(encrypt.getTaskState().getError());
        StorageFile encrypted = encrypt.getOutputFile();
        assertEquals("b.bin.crypto", encrypted.getName());
        assertFalse(file.exists());
        byte[] data = Files.readAllBytes(encrypted.toPath());
        assertFalse(java.util.Arrays.equals(original, java.util.Arrays.copyOf(data, original.length)));

        CryptoTask wrong = new CryptoTask(context, encrypted, "pass9999", false);
        wrong.run();
        assertEquals(context.getString(R.string.invalid_password), wrong.getTaskState().getMessage());
        assertTrue(encrypted.exists());

        CryptoTask decrypt = new CryptoTask(context, encrypted, "pass1234", false);
        decrypt.run();
        assertNull(decrypt.getTaskState().getError());
        assertNotNull(decrypt.getOutputFile());
        assertEquals("b.bin", decrypt.getOutputFile().getName());
        assertArrayEquals(original, Files.readAllBytes(decrypt.getOutputFile().toPath()));
        assertFalse(encrypted.exists());
    }
}
