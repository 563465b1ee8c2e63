/*
 * Loads, fetches and saves one object of type T; only load may throw IOException.
 */
package app.common;

import java.io.IOException;

import app.model.ExplorerException;

public interface Repository<T> {
    T load() throws ExplorerException, IOException;
    T fetch() throws ExplorerException;
    void save(T obj);
}
