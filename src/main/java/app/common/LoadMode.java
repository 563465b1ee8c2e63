/*
 * Two load modes, PASSIVE and MASSIVE, declared as plain constants with no behaviour.
 */
package app.common;

public enum LoadMode {
    PASSIVE,
    MASSIVE
}
