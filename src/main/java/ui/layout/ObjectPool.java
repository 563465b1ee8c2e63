/*
 * Keeps pooled objects as a stack in objects, with count marking its top. get pops an object,
 * refilling the pool first when it is empty, and recycle pushes one, doubling the array when it is
 * full. A Poolable's currentOwnerId is 0 while the pool holds it and -1 once get hands it out, so
 * recycle can refuse an object already stored. get, recycle and create are synchronized.
 */
package ui.layout;

/**
 * A pool of reusable objects for PointF and SizeF. get() hands out a pooled instance, recycle()
 * takes one back; when the pool runs empty it is refilled with newInstance() copies, the number
 * set by the growth factor.
 */
public class ObjectPool {
    private Object[] objects;
    private int count;
    private int capacity;
    private final Poolable modelObject;
    private float growthFactor = 1f;

    public static abstract class Poolable {
        /**
         * Stays -1 until the object is first recycled.
         */
        int currentOwnerId = -1;

        protected abstract Poolable newInstance();
    }

    private ObjectPool(int capacity, Poolable modelObject) {
        this.capacity = capacity;
        this.objects = new Object[capacity];
        this.modelObject = modelObject;
        refill(growthFactor);
    }

    public static synchronized ObjectPool create(int capacity, Poolable modelObject) {
        return new ObjectPool(capacity, modelObject);
    }

    public void setGrowthFactor(float factor) {
        // Clamps to the range 0 to 1; e.g. 1.5 becomes 1 and -0.2 becomes 0.
        if (factor > 1) {
            factor = 1;
        } else if (factor < 0f) {
            factor = 0f;
        }
        growthFactor = factor;
    }

    private void refill(float percentage) {
        // E.g. capacity 10 with percentage 0.25 gives 2 new instances, while 0.05 gives 0, which
        // is raised to 1, so a refill always adds at least one object.
        int fill = (int) (capacity * percentage);
        if (fill < 1) {
            fill = 1;
        } else if (fill > capacity) {
            fill = capacity;
        }
        for (int i = 0; i < fill; i++) {
            objects[i] = modelObject.newInstance();
        }
        count = fill;
    }

    public synchronized Poolable get() {
        if (count == 0) {
            refill(growthFactor);
        }
        // Predecrement: with count 3 the object at index 2 is taken and count becomes 2; the slot
        // is then cleared so the pool keeps no reference to the handed-out object.
        Poolable result = (Poolable) objects[--count];
        objects[count] = null;
        result.currentOwnerId = -1;
        return result;
    }

    public synchronized void recycle(Poolable object) {
        if (object.currentOwnerId == 0) {
            throw new IllegalArgumentException("The object passed is already stored in this pool!");
        }
        if (count == objects.length) {
            // Doubles the array, e.g. from 8 to 16 slots, and capacity follows so later refills
            // scale with the larger size.
            Object[] larger = new Object[objects.length * 2];
            System.arraycopy(objects, 0, larger, 0, count);
            objects = larger;
            capacity = larger.length;
        }
        object.currentOwnerId = 0;
        objects[count++] = object;
    }
}
