package app.model;

/**
 * Called from the selection menu when the user asks to select the whole interval between the
 * first and the last selected item.
 */
public interface IntervalListener {
    void onSelect();
}
