// Stand-in for libaums (com.github.mjdev:libaums, not served; a USB stick cannot be had here).
// Writes a UsbFile from its start, replacing what it held.
package com.github.mjdev.libaums.fs;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

public class UsbFileOutputStream extends FilterOutputStream {

    public UsbFileOutputStream(UsbFile file) throws IOException {
        super(open(file));
    }

    private static FileOutputStream open(UsbFile file) throws IOException {
        if (file.isDirectory()) {
            throw new UnsupportedOperationException("UsbFileOutputStream cannot be created on directory!");
        }
        return new FileOutputStream(((FolderUsbFile) file).getFile());
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
