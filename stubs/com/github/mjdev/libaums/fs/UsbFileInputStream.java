// Stand-in for libaums (com.github.mjdev:libaums, not served; a USB stick cannot be had here).
// Reads a UsbFile from its start.
package com.github.mjdev.libaums.fs;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public class UsbFileInputStream extends FilterInputStream {

    public UsbFileInputStream(UsbFile file) throws IOException {
        super(open(file));
    }

    private static FileInputStream open(UsbFile file) throws IOException {
        if (file.isDirectory()) {
            throw new UnsupportedOperationException("UsbFileInputStream cannot be created on directory!");
        }
        return new FileInputStream(((FolderUsbFile) file).getFile());
    }
}
