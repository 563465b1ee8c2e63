/*
 * Base task whose runWith ignores the given LockedToggle and simply calls run, which does nothing
 * unless a subclass overrides it.
 */
package app.common;

import java.io.IOException;

import app.browser.LockedToggle;
import app.model.ExplorerException;

public abstract class BaseTask extends Executable {

    public void run() throws ExplorerException, IOException {}

    public void runWith(LockedToggle stoppable) throws ExplorerException, IOException {
        run();
    }
}
