package app.files2;

import java.util.Arrays;

/**
 * Attribute list for Context.obtainStyledAttributes, built from attributes in the order the caller
 * reads them. obtainStyledAttributes needs its attributes in ascending id order, so attrs holds
 * them sorted; each nextIndex() call returns the TypedArray index of the next attribute in the
 * caller's order. Read them in the order they were given, once each.
 */
public class AttrIndex {
    public final int[] attrs;
    private final int[] order;
    private int cursor;

    public AttrIndex(int... attrIds) {
        attrs = attrIds.clone();
        Arrays.sort(attrs);
        order = new int[attrIds.length];
        for (int i = 0; i < attrIds.length; i++) {
            order[i] = Arrays.binarySearch(attrs, attrIds[i]);
        }
    }

    public int nextIndex() {
        return order[cursor++];
    }
}
