// Stand-in for com.hippo.a7zip.ArchiveException of a7zip (seven332, native p7zip binding), which is
// not served here. Thrown when an archive cannot be opened or an entry cannot be extracted.
package com.hippo.a7zip;

public class ArchiveException extends Exception {

    public ArchiveException(String message) {
        super(message);
    }

    public ArchiveException(String message, Throwable cause) {
        super(message, cause);
    }
}
