package app.browser;

/**
 * Mutable single-value box. It starts null.
 */
public class ObjectHolder {
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
