// Stand-in for com.hippo.a7zip.A7Zip of a7zip (seven332, native p7zip binding), which is not served
// here. The native libraries of a7zip ("a7zip", "a7zip-extract", "a7zip-extract-lite") are replaced
// by this package's Java code (commons-compress, XZ and zip4j), so a loader that cannot find them
// on the library path asks here whether the Java replacement stands in for them.
package com.hippo.a7zip;

import java.util.Arrays;
import java.util.List;

public final class A7Zip {

    private static final List<String> LIBRARIES = Arrays.asList("a7zip", "a7zip-extract", "a7zip-extract-lite");

    private A7Zip() {
    }

    /**
     * True when the named native library is one of a7zip's, whose work this stand-in does in Java.
     */
    public static boolean isLibraryReplaced(String libraryName) {
        return LIBRARIES.contains(libraryName);
    }
}
