/*
 * Single-method source that returns an untyped Object on each get call.
 */
package app.common;

public interface Provider {
    Object get();
}
