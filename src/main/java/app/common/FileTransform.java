/*
 * Single-method function that turns one StorageFile into another StorageFile.
 */
package app.common;

import app.files2.StorageFile;

public interface FileTransform {
    StorageFile apply(StorageFile src);
}
