/*
 * Single-method contract that reports whether an item is available.
 */
package app.model;

public interface Toggleable {
    public boolean isAvailable();
}
