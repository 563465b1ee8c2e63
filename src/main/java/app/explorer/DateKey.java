/*
 * Pairs a date with an arbitrary value and some integer positions. Equality and hashing look only
 * at the date, so keys with the same date match in hash collections whatever their value or
 * position.
 */
package app.explorer;

import java.util.Date;

public class DateKey {
    private Date date;
    private Object value;
    private int slot;
    private int position;
    private int row;
    private int column;


    /**
     * This constructor leaves slot, position, row and column at 0.
     */
    public DateKey(Date date, Object value) {
        this.date = date;
        this.value = value;
    }

    public DateKey(Date date, Object value, int position) {
        this.date = date;
        this.value = value;
        this.position = position;

        // All four position fields start equal to the given position. None has a setter, so they
        // never diverge after construction.
        this.slot = this.row = this.column=position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DateKey)) return false;
        DateKey dateKey = (DateKey) o;
        // Throws NullPointerException if this key was built with a null date.
        return date.equals(dateKey.date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }


    public int getSlot() {
        return slot;
    }

    public Object getValue() {
        return value;
    }

    public Date getDate() {
        return date;
    }

    public int getPosition() {
        return position;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
