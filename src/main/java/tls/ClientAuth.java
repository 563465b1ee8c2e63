/*
 * Client-authentication levels for TLS: NEED, WANT or NONE.
 */
package tls;

public enum ClientAuth {
    NEED,
    WANT,
    NONE,
}
