// Stand-in for libaums (com.github.mjdev:libaums, not served; a USB stick cannot be had here).
// The stick's file system: a folder, whose sizes are those of the disk under it.
package com.github.mjdev.libaums.fs;

import java.io.File;

public class FileSystem {

    private final File folder;
    private final String label;

    public FileSystem(File folder, String label) {
        this.folder = folder;
        this.label = label;
    }

    public UsbFile getRootDirectory() {
        return new FolderUsbFile(folder, folder);
    }

    public String getVolumeLabel() {
        return label;
    }

    public long getCapacity() {
        return folder.getTotalSpace();
    }

    public long getOccupiedSpace() {
        return getCapacity() - getFreeSpace();
    }

    public long getFreeSpace() {
        return folder.getUsableSpace();
    }

    public int getChunkSize() {
        return 32 * 1024;
    }

    public int getType() {
        return 0;
    }
}
