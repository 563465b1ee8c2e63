/*
 * Holds one fixed integer resource identifier, checkRTL, as a compile-time constant.
 */
package app.files2;

public abstract class ResourceIds {
    public static final int checkRTL = 2130968579;
}
