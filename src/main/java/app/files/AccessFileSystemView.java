/*
 * Wraps an FTP server FileSystemView so that every FtpFile it hands out opens its read and write
 * streams through FileSystemAccess.getInstance() on the file's physical java.io.File, while every
 * other call goes straight to the wrapped view or file. The home directory, the working directory,
 * getFile results and each directory listing entry pass through wrap, so files that the server
 * reaches by any of these routes use the same stream path. The wrapper only forwards calls; it
 * adds no state of its own.
 */
package app.files;

import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The FTP server's view of a user's files, with file contents read and written through the
 * installed FileSystemAccess (StorageFile streams once the application has started) instead of
 * plain java.io.
 */
public class AccessFileSystemView implements FileSystemView {

    /**
     * The delegate. Every call ends here, and dispose is forwarded to it.
     */
    private final FileSystemView view;

    public AccessFileSystemView(FileSystemView view) {
        this.view = view;
    }

    @Override
    public FtpFile getHomeDirectory() throws FtpException {
        return wrap(view.getHomeDirectory());
    }

    @Override
    public FtpFile getWorkingDirectory() throws FtpException {
        return wrap(view.getWorkingDirectory());
    }

    @Override
    public boolean changeWorkingDirectory(String dir) throws FtpException {
        // The new directory is not cached here; a later getWorkingDirectory asks the delegate
        // again and wraps its answer afresh.
        return view.changeWorkingDirectory(dir);
    }

    @Override
    public FtpFile getFile(String file) throws FtpException {
        return wrap(view.getFile(file));
    }

    @Override
    public boolean isRandomAccessible() throws FtpException {
        return view.isRandomAccessible();
    }

    @Override
    public void dispose() {
        view.dispose();
    }

    /**
     * Null passes through unchanged, and a file that is already wrapped is returned as it is, so a
     * file is never wrapped twice.
     */
    private static FtpFile wrap(FtpFile file) {
        return file == null || file instanceof AccessFtpFile ? file : new AccessFtpFile(file);
    }

    private static final class AccessFtpFile implements FtpFile {

        private final FtpFile file;

        AccessFtpFile(FtpFile file) {
            this.file = file;
        }

        @Override
        public InputStream createInputStream(long offset) throws IOException {
            try {
                // Reads in "r" mode from the given offset. A physical file that is not a
                // java.io.File fails the cast, and that failure, like any other non-I/O failure,
                // is rethrown as an IOException, so the server only sees the exception type the
                // method declares.
                return FileSystemAccess.getInstance().openInputStream((File) file.getPhysicalFile(), "r", -1, offset);
            } catch (IOException e) {
                // An IOException is rethrown unchanged so it is not wrapped a second time by the
                // catch below.
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        @Override
        public OutputStream createOutputStream(long offset) throws IOException {
            // Writing from offset drops what the file held after it, as a restarted upload does.
            try {
                return FileSystemAccess.getInstance().openOutputStream((File) file.getPhysicalFile(), "rw", offset, offset);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        @Override
        public List<? extends FtpFile> listFiles() {
            List<? extends FtpFile> files = file.listFiles();
            // A failed listing stays null rather than becoming an empty list, so callers can still
            // tell a failure from an empty directory.
            if (files == null) {
                return null;
            }
            // Each entry is wrapped so that files reached through a listing also stream through
            // FileSystemAccess.
            List<FtpFile> wrapped = new ArrayList<>();
            for (FtpFile f : files) {
                wrapped.add(wrap(f));
            }
            return wrapped;
        }

        @Override
        public boolean move(FtpFile destination) {
            // The inner file is given the destination it would get without the wrapper, by
            // unwrapping it when the destination is itself a wrapper.
            return file.move(destination instanceof AccessFtpFile ? ((AccessFtpFile) destination).file : destination);
        }

        @Override
        public String getAbsolutePath() {
            return file.getAbsolutePath();
        }

        @Override
        public String getName() {
            return file.getName();
        }

        @Override
        public boolean isHidden() {
            return file.isHidden();
        }

        @Override
        public boolean isDirectory() {
            return file.isDirectory();
        }

        @Override
        public boolean isFile() {
            return file.isFile();
        }

        @Override
        public boolean doesExist() {
            return file.doesExist();
        }

        @Override
        public boolean isReadable() {
            return file.isReadable();
        }

        @Override
        public boolean isWritable() {
            return file.isWritable();
        }

        @Override
        public boolean isRemovable() {
            return file.isRemovable();
        }

        @Override
        public String getOwnerName() {
            return file.getOwnerName();
        }

        @Override
        public String getGroupName() {
            return file.getGroupName();
        }

        @Override
        public int getLinkCount() {
            return file.getLinkCount();
        }

        @Override
        public long getLastModified() {
            return file.getLastModified();
        }

        @Override
        public boolean setLastModified(long time) {
            return file.setLastModified(time);
        }

        @Override
        public long getSize() {
            return file.getSize();
        }

        @Override
        public Object getPhysicalFile() {
            return file.getPhysicalFile();
        }

        @Override
        public boolean mkdir() {
            return file.mkdir();
        }

        @Override
        public boolean delete() {
            return file.delete();
        }

        @Override
        public boolean equals(Object obj) {
            // Two wrappers are equal when their inner files are equal. A wrapper never equals a
            // bare FtpFile, even the one it wraps.
            return obj instanceof AccessFtpFile && file.equals(((AccessFtpFile) obj).file);
        }

        @Override
        public int hashCode() {
            // This matches equals, so wrappers that are equal always have the same hash.
            return file.hashCode();
        }
    }
}
