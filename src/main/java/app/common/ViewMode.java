/*
 * Two view modes, LIST and GRID, declared as plain constants with no behaviour.
 */
package app.common;

public enum ViewMode {
    LIST,
    GRID
}
