/*
 * Single-method callback that accepts one String value and returns nothing.
 */
package app.common;

public interface StringConsumer {
    void accept(String value);
}
