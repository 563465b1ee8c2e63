/*
 * Maps a StorageFile to another StorageFile, told whether the source is compressed.
 */
package app.common;

import app.files2.StorageFile;

public interface FileMapper {
    StorageFile map(StorageFile file, boolean isCompressed);
}
