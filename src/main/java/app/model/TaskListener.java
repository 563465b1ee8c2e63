/*
 * Start and finish notifications for a task.
 */
package app.model;

public interface TaskListener {
    void onStart();

    void onFinish();
}
