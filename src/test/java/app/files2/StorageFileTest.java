package app.files2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * StorageFile over the real file system: the related files it hands out are StorageFiles, and its
 * own streams write and read the file's bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageFileTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void listsChildrenAndParentsAsStorageFiles() throws Exception {
        File root = temp.newFolder("root");
        new File(root, "a.txt").createNewFile();
        new File(root, "sub").mkdir();

        StorageFile dir = new StorageFile(root.getPath());
        StorageFile[] children = dir.listFiles();
        assertNotNull(children);
        Set<String> names = new HashSet<>();
        for (StorageFile child : children) {
            names.add(child.getName());
            assertEquals(dir, child.getParentFile());
        }
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "sub")), names);

        StorageFile nested = new StorageFile(new StorageFile(dir, "sub"), "x/../y");
        assertEquals(new StorageFile(dir, "sub/y"), nested.getCanonicalFile());
        assertEquals(root.getAbsolutePath(), new StorageFile(dir, "a.txt").getParentFile().getAbsolutePath());
        assertTrue(new StorageFile("rel").getAbsoluteFile().isAbsolute());
        assertEquals(null, new StorageFile("rel").getParentFile());
        // A file that is no directory lists nothing.
        assertEquals(null, new StorageFile(dir, "a.txt").listFiles());
    }

    @Test
    public void streamsRoundTripTheFileContent() throws Exception {
        StorageFile file = new StorageFile(temp.getRoot().getPath(), "data.bin");
        byte[] data = "storage file bytes".getBytes(StandardCharsets.UTF_8);
        OutputStream out = file.openOutputStream();
        out.write(data);
        out.close();
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        InputStream in = file.openStream();
        byte[] read = new byte[data.length];
        int n = 0;
        while (n < read.length) n += in.read(read, n, read.length - n);
        assertEquals(-1, in.read());
        in.close();
        assertArrayEquals(data, read);

        assertFalse(new StorageFile(temp.getRoot().getPath(), "missing").exists());
        try {
            new StorageFile(temp.getRoot().getPath(), "missing").openInputStream();
            throw new AssertionError("a missing file opened");
        } catch (java.io.FileNotFoundException expected) {
        }
    }
}
