// Stand-in for Google Play services auth's com.google.android.gms.auth.GoogleAuthException
// (play-services-auth is not served): the base of sign-in failures.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException() {
    }

    public GoogleAuthException(String message) {
        super(message);
    }
}
