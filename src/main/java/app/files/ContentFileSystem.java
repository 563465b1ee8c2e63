/*
 * Opens files through StorageFile and, on API 21 and later, adjusts the stream's file descriptor
 * with android.system.Os. When intendedLength or startOffset is above -1, the descriptor is
 * truncated to that length or moved to that offset before the stream is returned. The mode
 * argument is not read on that path. The other methods create StorageFile objects or open plain
 * streams without descriptor changes.
 */
package app.files;

import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import app.files2.StorageFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens file streams through StorageFile, using the file descriptor on API 21 and later.
 */
public class ContentFileSystem extends FileSystemAccess {
    /**
     * android.system.Os exists only from API 21, so older devices fall back to the parent class.
     * Passing -1 for a value skips that step. For example, (-1, 100) leaves the length as it is
     * and seeks to byte 100.
     */
    @Override
    public InputStream openInputStream(File file, String mode, long intendedLength, long startOffset) throws Exception {
        // Check if older API
        if (Build.VERSION.SDK_INT < 21)
            return super.openInputStream(file, mode, intendedLength, startOffset);

        // Get file
        StorageFile fileRef = StorageFile.of(file);

        // Create stream
        FileInputStream fis = (FileInputStream) fileRef.openInputStream();

        try {
            // Get descriptor
            FileDescriptor fd = fis.getFD();

            // Set length
            if (intendedLength > -1)
                Os.ftruncate(fd, intendedLength);

            // Set offset
            if (startOffset > -1)
                Os.lseek(fd, startOffset, OsConstants.SEEK_SET);
        } catch (Exception e) {
            // If truncating or seeking fails, the stream is closed before the original exception
            // is rethrown, so the descriptor is not left open. An error while closing is dropped
            // so that it does not replace the original exception.
            try {
                fis.close();
            } catch (IOException ignored) {
            }
            throw e;
        }

        return fis;
    }

    /**
     * Works like openInputStream: the same version fallback, the same optional ftruncate to
     * intendedLength and lseek to startOffset, and the same close-and-rethrow on failure.
     */
    @Override
    public OutputStream openOutputStream(File file, String mode, long intendedLength, long startOffset) throws Exception {
        // Check if older API
        if (Build.VERSION.SDK_INT < 21)
            return super.openOutputStream(file, mode, intendedLength, startOffset);

        // Get file
        StorageFile fileRef = StorageFile.of(file);

        // Create stream
        FileOutputStream fis = (FileOutputStream) fileRef.openOutputStream();

        try {
            // Get descriptor
            FileDescriptor fd = fis.getFD();

            // Set length
            if (intendedLength > -1)
                Os.ftruncate(fd, intendedLength);

            // Set offset
            if (startOffset > -1)
                Os.lseek(fd, startOffset, OsConstants.SEEK_SET);
        } catch (Exception e) {
            try {
                fis.close();
            } catch (IOException ignored) {
            }
            throw e;
        }


        return fis;
    }

    @Override
    public OutputStream openOutputStream(File file) throws FileNotFoundException {
        return StorageFile.of(file).openOutputStream();
    }

    @Override
    public InputStream openInputStream(File file) throws FileNotFoundException {
        return StorageFile.of(file).openInputStream();
    }

    /**
     * Wraps the parent in a StorageFile first, so the child is resolved through StorageFile rather
     * than java.io.File.
     */
    @Override
    public StorageFile newFile(File parent, String child) {
        // Get file
        StorageFile fileRef = StorageFile.of(parent);

        // Create child
        return new StorageFile(fileRef, child);
    }

    @Override
    public StorageFile newFile(String path) {
        return new StorageFile(path);
    }

    @Override
    public StorageFile newFile(String parentPath, String childPath) {
        return new StorageFile(parentPath, childPath);
    }
}
