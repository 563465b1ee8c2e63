package app.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;

/**
 * How the FTP server's files are made and opened. The default works on java.io files; the
 * application installs its own (ContentFileSystem) at start so that the server goes through
 * StorageFile.
 */
public class FileSystemAccess {

    private static FileSystemAccess instance = new FileSystemAccess();

    public static void install(FileSystemAccess access) {
        instance = access;
    }

    public static FileSystemAccess getInstance() {
        return instance;
    }

    /**
     * Opens the file for reading, cut to intendedLength and positioned at startOffset when they
     * are not negative.
     */
    public InputStream openInputStream(File file, String mode, long intendedLength, long startOffset) throws Exception {
        RandomAccessFile raf = open(file, mode, intendedLength, startOffset);
        return Channels.newInputStream(raf.getChannel());
    }

    /**
     * Opens the file for writing, cut to intendedLength and positioned at startOffset when they
     * are not negative.
     */
    public OutputStream openOutputStream(File file, String mode, long intendedLength, long startOffset) throws Exception {
        RandomAccessFile raf = open(file, mode, intendedLength, startOffset);
        return Channels.newOutputStream(raf.getChannel());
    }

    public OutputStream openOutputStream(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    public InputStream openInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public File newFile(File parent, String child) {
        return new File(parent, child);
    }

    public File newFile(String path) {
        return new File(path);
    }

    public File newFile(String parentPath, String childPath) {
        return new File(parentPath, childPath);
    }

    private static RandomAccessFile open(File file, String mode, long intendedLength, long startOffset) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, mode);
        try {
            if (intendedLength > -1) {
                raf.setLength(intendedLength);
            }
            if (startOffset > -1) {
                raf.seek(startOffset);
            }
        } catch (IOException | RuntimeException e) {
            try {
                raf.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        return raf;
    }
}
