package app.model;

/**
 * A settings screen that hands its result to the activity hosting it. The activity calls
 * finishWithResult just before it finishes, so the screen can set the activity's result.
 */
public interface ResultListener {
    void finishWithResult();
}
