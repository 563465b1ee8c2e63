// Stand-in for libaums (com.github.mjdev:libaums, not served; a USB stick cannot be had here).
// One partition of the stick, holding its file system.
package com.github.mjdev.libaums.partition;

import com.github.mjdev.libaums.fs.FileSystem;

public class Partition {

    private final FileSystem fileSystem;

    public Partition(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }

    public String getVolumeLabel() {
        return fileSystem.getVolumeLabel();
    }
}
