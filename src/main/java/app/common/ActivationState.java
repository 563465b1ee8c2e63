/*
 * Lists three activation states, AUTO, ENABLED and STARTED, as plain constants without fields or
 * methods.
 */
package app.common;

public enum ActivationState {
    AUTO,
    ENABLED,
    STARTED
}
