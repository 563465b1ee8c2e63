/*
 * Five extraction levels, NO_EXTRACT through EXTRACT_ALL plus EXTRACT_THUMB_TYPE, as plain
 * constants.
 */
package app.common;

public enum ExtractMode {
    NO_EXTRACT,
    EXTRACT_SMALL,
    EXTRACT_SMALL_AND_MEDIUM,
    EXTRACT_ALL,
    EXTRACT_THUMB_TYPE
}
