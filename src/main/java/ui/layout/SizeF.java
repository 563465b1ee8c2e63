/*
 * Mutable float width and height pair drawn from an ObjectPool of initial size 256 with growth
 * factor 0.5. Equality compares both values with ==, the hash XORs their bit patterns, and
 * toString prints them in a form such as "10.0x20.0".
 */
package ui.layout;

public final class SizeF extends ObjectPool.Poolable {

    public float width;
    public float height;

    private static ObjectPool POOL;

    static {
        POOL = ObjectPool.create(32 * 8, new SizeF(0, 0));
        POOL.setGrowthFactor(0.5f);
    }

    public SizeF(final float width, final float height) {
        this.width = width;
        this.height = height;
    }

    public static SizeF obtain(final float width, final float height) {
        final SizeF instance = (SizeF) POOL.get();
        instance.width = width;
        instance.height = height;
        return instance;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        // Any other type, including a PointF, is unequal. A NaN field makes two distinct instances
        // unequal, because == is false for NaN.
        if (o instanceof SizeF) {
            final SizeF other = (SizeF) o;
            return this.width == other.width
                    && this.height == other.height;
        } else {
            return false;
        }
    }

    @Override
    protected ObjectPool.Poolable newInstance() {
        return new SizeF(0, 0);
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(width) ^ Float.floatToIntBits(height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

}
