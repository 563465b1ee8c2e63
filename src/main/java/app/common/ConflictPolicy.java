/*
 * Four ways to resolve a name conflict, NONE, OVERWRITE, KEEP_BOTH and SKIP, as plain constants.
 */
package app.common;

public enum ConflictPolicy {
    NONE,
    OVERWRITE,
    KEEP_BOTH,
    SKIP
}
