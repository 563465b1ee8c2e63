/*
 * Navigation outcome: either no action or going back.
 */
package app.model;

public enum NavAction {
    NONE,
    BACK
}
