/*
 * Named request parameter whose value must be a boxed primitive, a String or a StorageFile; the
 * constructor rejects any other value, null included.
 */
package app.browser;

import app.files2.AppUtils;
import app.files2.StorageFile;

public class Param {
    private final String name;
    private final Object value;

    public Param(String name, Object value) {
        this.name = name;
        this.value = value;
        // The fields are set before these checks so that toString in the error message can show
        // the name and the value's class.
        if (AppUtils.isBlank(name))
            throw new IllegalArgumentException("Invalid param name: " + toString());
        if (!isPrimitive() && !isFile())
            throw new IllegalArgumentException("Invalid param value: " + toString());
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public boolean isFile() {
        return value instanceof StorageFile;
    }

    public boolean isPrimitive() {
        return (value instanceof Byte) ||
                (value instanceof Short) ||
                (value instanceof Integer) ||
                (value instanceof Float) ||
                (value instanceof Long) ||
                (value instanceof Double) ||
                (value instanceof Character) ||
                (value instanceof Boolean) ||
                (value instanceof String);
    }

    @Override
    public String toString() {
        // Shows the value's class, not the value itself, e.g. age=class java.lang.Integer; a null
        // value prints as age=null.
        return name + "=" + (value == null ? null : value.getClass());
    }
}
