/*
 * Names the four corners of a rectangle, top and bottom, left and right, with no extra behaviour.
 */
package app.common;

public enum Corner {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
