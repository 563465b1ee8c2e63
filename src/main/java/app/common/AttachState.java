/*
 * Lists three attach states, NONE, ATTACHED and DETACHED, as plain constants without fields or
 * methods.
 */
package app.common;

public enum AttachState {
    NONE,
    ATTACHED,
    DETACHED
}
