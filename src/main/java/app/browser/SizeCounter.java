/*
 * Running byte total that callers add to with int or long sizes; there is no overflow check.
 */
package app.browser;

public class SizeCounter {
    private long total;

    public long getTotal() {
        return total;
    }

    public void add(int size) {
        total += size;
    }

    public void add(long size) {
        total += size;
    }
}
