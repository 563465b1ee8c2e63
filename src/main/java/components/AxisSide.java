package components;

/**
 * The axis a data set is plotted against.
 */
public enum AxisSide {
    LEFT, RIGHT
}
