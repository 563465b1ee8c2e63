package components;

/**
 * How a data set's legend entry is drawn.
 */
public class FormStyle {

    public enum Form {
        NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE
    }
}
