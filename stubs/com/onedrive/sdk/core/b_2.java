// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// ClientException: a failed request, with its error code.
package com.onedrive.sdk.core;

public class b_2 extends RuntimeException {

    private final e_2 errorCode;

    public b_2(String message, Throwable cause, e_2 errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /** isError: whether this failure has the given code. */
    public boolean a(e_2 expectedCode) {
        return errorCode == expectedCode;
    }
}
