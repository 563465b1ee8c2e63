// Stand-in for com.hippo.a7zip.PasswordException of a7zip (seven332, native p7zip binding), which
// is not served here. Thrown when a password is needed or the given one is wrong.
package com.hippo.a7zip;

public class PasswordException extends ArchiveException {

    public PasswordException(String message) {
        super(message);
    }

    public PasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
