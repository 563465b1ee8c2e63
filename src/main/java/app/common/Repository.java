package app.common;

import java.io.IOException;

import app.model.ExplorerException;

/**
 * load may do I/O, while fetch throws only ExplorerException.
 */
public interface Repository {
    Object load() throws ExplorerException, IOException;
    Object fetch() throws ExplorerException;
    void save(Object obj);
}
