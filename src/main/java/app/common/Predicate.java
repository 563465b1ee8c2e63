/*
 * Single-method test over an untyped Object, returning true or false.
 */
package app.common;

public interface Predicate {
    boolean test(Object value);
}
