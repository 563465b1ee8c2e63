/*
 * Raw Iterator that can also be cancelled or reset through two extra methods.
 */
package app.common;

import java.util.Iterator;

public interface ResettableIterator extends Iterator {
    void cancel();
    void reset();
}
