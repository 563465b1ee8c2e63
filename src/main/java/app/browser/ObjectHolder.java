/*
 * Mutable single-value box, starting as null.
 */
package app.browser;

public class ObjectHolder<T> {
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
