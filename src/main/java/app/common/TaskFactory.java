/*
 * Executable subclass that must build an Action bound to a given LockedToggle.
 */
package app.common;

import app.browser.LockedToggle;

public abstract class TaskFactory extends Executable {

    public abstract Action createTask(LockedToggle toggle);
}
