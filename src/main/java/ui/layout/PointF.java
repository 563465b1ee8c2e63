/*
 * Mutable float point that is recycled through an ObjectPool of initial size 32 with growth factor
 * 0.5, and rebuilt from a Parcel through CREATOR. obtain and obtainCopy take a pooled instance and
 * overwrite its coordinates, and recycle hands an instance back to the pool for reuse.
 */
package ui.layout;

import android.os.Parcel;
import android.os.Parcelable;

public class PointF extends ui.layout.ObjectPool.Poolable {
    public float x;
    public float y;

    public PointF() {
    }

    private static ObjectPool POOL;

    public static final Parcelable.Creator CREATOR;

    static {
        POOL = ObjectPool.create(32, new PointF(0, 0));
        POOL.setGrowthFactor(0.5f);

        CREATOR = new Parcelable.Creator() {
            @Override
            public PointF createFromParcel(final Parcel parcel) {
                final PointF point = new PointF(0, 0);
                point.readFromParcel(parcel);
                return point;
            }

            @Override
            public PointF[] newArray(final int size) {
                return new PointF[size];
            }
        };
    }

    /**
     * Reads x before y, so the parcel must hold the two floats in that order.
     */
    public void readFromParcel(final Parcel parcel) {
        x = parcel.readFloat();
        y = parcel.readFloat();
    }

    public PointF(final float x, final float y) {
        this.x = x;
        this.y = y;
    }

    public static PointF obtain(final float x, final float y) {
        final PointF instance = (PointF) POOL.get();
        instance.x = x;
        instance.y = y;
        return instance;
    }

    public static PointF obtainCopy(final PointF source) {
        final PointF instance = (PointF) POOL.get();
        instance.x = source.x;
        instance.y = source.y;
        return instance;
    }

    /**
     * Sets no coordinates, so the caller assigns x and y itself, as drawCentered does.
     */
    public static PointF obtain() {
        return (PointF) POOL.get();
    }

    public static void recycle(final PointF instance) {
        POOL.recycle(instance);
    }

    @Override
    protected ui.layout.ObjectPool.Poolable newInstance() {
        return new PointF(0, 0);
    }
}
