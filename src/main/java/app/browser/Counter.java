/*
 * Running int total that starts at zero and grows by each amount passed to add, which may be
 * negative.
 */
package app.browser;

public class Counter {
    private int count;

    public int getCount() {
        return count;
    }

    public void add(int amount) {
        this.count += amount;
    }
}
