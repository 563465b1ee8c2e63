/*
 * Storage locations, each with a stored numeric id.
 */
package app.model;

public enum LocationType {
    LOCAL(1),
    ONE_DRIVE(2),
    GOOGLE_DRIVE(3),
    DROP_BOX(4);

    public final int id;

    LocationType(int id) {
        this.id = id;
    }
}
