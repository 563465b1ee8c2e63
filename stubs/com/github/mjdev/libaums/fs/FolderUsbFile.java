// Stand-in for libaums (com.github.mjdev:libaums, not served; a USB stick cannot be had here).
// A UsbFile kept as a java.io.File under the folder that stands for the stick.
package com.github.mjdev.libaums.fs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

class FolderUsbFile implements UsbFile {

    private final File root;
    private File file;

    FolderUsbFile(File root, File file) {
        this.root = root;
        this.file = file;
    }

    File getFile() {
        return file;
    }

    @Override
    public UsbFile search(String path) throws IOException {
        if (!isDirectory()) {
            throw new UnsupportedOperationException("This is a file!");
        }
        String relative = path.startsWith("/") ? path.substring(1) : path;
        if (relative.isEmpty()) {
            return this;
        }
        File found = new File(file, relative);
        return found.exists() ? new FolderUsbFile(root, found) : null;
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public String getName() {
        return isRoot() ? "" : file.getName();
    }

    @Override
    public void setName(String newName) throws IOException {
        File renamed = new File(file.getParentFile(), newName);
        if (renamed.exists() || !file.renameTo(renamed)) {
            throw new IOException("Unable to rename " + getAbsolutePath() + " to " + newName);
        }
        file = renamed;
    }

    /**
     * All three timestamps give the folder file's modification time, because java.io.File keeps no
     * others; libaums reads separate creation and access times from the FAT entry.
     */
    @Override
    public long createdAt() {
        return file.lastModified();
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public long lastAccessed() {
        return file.lastModified();
    }

    @Override
    public UsbFile getParent() {
        return isRoot() ? null : new FolderUsbFile(root, file.getParentFile());
    }

    @Override
    public String[] list() throws IOException {
        String[] names = file.list();
        if (names == null) {
            throw new UnsupportedOperationException("This is a file!");
        }
        return names;
    }

    @Override
    public UsbFile[] listFiles() throws IOException {
        File[] files = file.listFiles();
        if (files == null) {
            throw new UnsupportedOperationException("This is a file!");
        }
        UsbFile[] result = new UsbFile[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new FolderUsbFile(root, files[i]);
        }
        return result;
    }

    @Override
    public long getLength() {
        return file.length();
    }

    @Override
    public void setLength(long newLength) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(newLength);
        }
    }

    @Override
    public void read(long offset, ByteBuffer destination) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.getChannel().read(destination, offset);
        }
    }

    @Override
    public void write(long offset, ByteBuffer source) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.getChannel().write(source, offset);
        }
    }

    /**
     * Nothing is held back here, because every write goes straight to the folder file through
     * RandomAccessFile; libaums flush writes cached clusters and the directory entry.
     */
    @Override
    public void flush() throws IOException {
    }

    /**
     * Closing releases nothing, since each read or write opens and closes its own
     * RandomAccessFile.
     */
    @Override
    public void close() throws IOException {
    }

    @Override
    public UsbFile createDirectory(String name) throws IOException {
        File dir = new File(file, name);
        if (dir.exists() || !dir.mkdir()) {
            throw new IOException("Item already exists or cannot be created: " + name);
        }
        return new FolderUsbFile(root, dir);
    }

    @Override
    public UsbFile createFile(String name) throws IOException {
        File created = new File(file, name);
        if (!created.createNewFile()) {
            throw new IOException("Item already exists: " + name);
        }
        return new FolderUsbFile(root, created);
    }

    @Override
    public void moveTo(UsbFile destination) throws IOException {
        File target = new File(((FolderUsbFile) destination).getFile(), file.getName());
        if (target.exists() || !file.renameTo(target)) {
            throw new IOException("Unable to move " + getAbsolutePath());
        }
        file = target;
    }

    @Override
    public void delete() throws IOException {
        deleteTree(file);
    }

    private static void deleteTree(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        if (!f.delete()) {
            throw new IOException("Unable to delete " + f);
        }
    }

    @Override
    public boolean isRoot() {
        return file.equals(root);
    }

    @Override
    public String getAbsolutePath() {
        if (isRoot()) {
            return "/";
        }
        String relative = root.toURI().relativize(file.toURI()).getPath();
        if (relative.endsWith("/")) {
            relative = relative.substring(0, relative.length() - 1);
        }
        return "/" + relative;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FolderUsbFile && ((FolderUsbFile) obj).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
