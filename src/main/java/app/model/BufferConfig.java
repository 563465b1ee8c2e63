/*
 * Shared buffer size, 512 times FileSizeUnit.KB's byte count, held as a long.
 */
package app.model;

import app.common.FileSizeUnit;

public interface BufferConfig {
    long BUFFER_SIZE = FileSizeUnit.KB.bytes * 512L;
}
