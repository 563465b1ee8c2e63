// Stand-in for libaums (com.github.mjdev:libaums, not served; a USB stick cannot be had here).
// A file or directory of the stick's file system, with the old com.github.mjdev API.
package com.github.mjdev.libaums.fs;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface UsbFile extends Closeable {

    UsbFile search(String path) throws IOException;

    boolean isDirectory();

    String getName();

    void setName(String newName) throws IOException;

    long createdAt();

    long lastModified();

    long lastAccessed();

    UsbFile getParent();

    String[] list() throws IOException;

    UsbFile[] listFiles() throws IOException;

    long getLength();

    void setLength(long newLength) throws IOException;

    void read(long offset, ByteBuffer destination) throws IOException;

    void write(long offset, ByteBuffer source) throws IOException;

    void flush() throws IOException;

    void close() throws IOException;

    UsbFile createDirectory(String name) throws IOException;

    UsbFile createFile(String name) throws IOException;

    void moveTo(UsbFile destination) throws IOException;

    void delete() throws IOException;

    boolean isRoot();

    String getAbsolutePath();
}
