/*
 * Contract for a byte destination that reports its size, can reserve space, and accepts slices of
 * byte arrays.
 */
package app.common;

import java.io.IOException;

public interface ByteSink {
    int size();
    boolean reserve(long amount);
    void write(byte[] data, int index, int size) throws IOException;
    void setBufferSize(int ramBytes);
    void setAsync(boolean async);
}
