/*
 * Collects temporary file paths and deletes them from a JVM shutdown hook, newest first.
 */
package app.files2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

abstract class TempFileRegistry {
    private static LinkedHashSet<String> files = new LinkedHashSet<String>();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                deleteAll();
            }
        });
    }
    
    static synchronized void register(String file) {
        if (files == null) {
            throw new IllegalStateException("Shutdown in progress");
        }
        files.add(file);
    }

    static void deleteAll() {
        LinkedHashSet<String> toDelete = null;
        synchronized (TempFileRegistry.class) {
            toDelete = files;
            // Setting files to null under the lock makes any later register call throw, and the
            // deletion itself runs outside the lock.
            files = null;
        }
        ArrayList<String> list = new ArrayList<String>(toDelete);
        // Reversal deletes in the opposite order of registration; for example, a file registered
        // after its directory is removed before that directory.
        Collections.reverse(list);
        for (String temp : list) {
            new StorageFile(temp).delete();
        }
    }
}
