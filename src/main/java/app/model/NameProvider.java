/*
 * Anything that can report a name.
 */
package app.model;

public interface NameProvider {
    String getName();
}
