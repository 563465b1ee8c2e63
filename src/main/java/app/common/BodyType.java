/*
 * Four request body kinds, NONE, ENCODED, MULTIPART and EMPTY, as plain constants with no
 * behaviour.
 */
package app.common;

public enum BodyType {
    NONE,
    ENCODED,
    MULTIPART,
    EMPTY
}
