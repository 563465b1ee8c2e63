// Stand-in for Sketch 2.x's me.panpf.sketch.Sketch (the Sketch image loader is not served): the
// one instance per process that holds the configuration. Obfuscated names as the callers use them:
// d(context) = Sketch.with(context), c() = getConfiguration().
package me.panpf.sketch;

import android.content.Context;

public class Sketch {

    private static Sketch instance;

    private final Configuration configuration = new Configuration();

    private Sketch() {
    }

    public static synchronized Sketch d(Context context) {
        if (instance == null) {
            instance = new Sketch();
        }
        return instance;
    }

    public Configuration c() {
        return configuration;
    }
}
