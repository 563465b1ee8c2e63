package app.nativelib;

import android.content.Context;

import java.io.File;

/**
 * Loads a native library by its short name ("a7zip-extract" for lib a7zip-extract.so): first from
 * the library path, then from the app's own native library folder. A library whose work is done by
 * a Java stand-in on the class path (a7zip's, see com.hippo.a7zip.A7Zip) counts as loaded when no
 * native file is found. Anything else rethrows the UnsatisfiedLinkError.
 */
public final class NativeLoader {

    private static final String STAND_IN_CLASS = "com.hippo.a7zip.A7Zip";

    private NativeLoader() {
    }

    public static void loadLibrary(Context context, String libraryName) {
        if (context == null) {
            throw new IllegalArgumentException("Given context is null");
        }
        if (libraryName == null || libraryName.isEmpty()) {
            throw new IllegalArgumentException("Given library is either null or empty");
        }
        try {
            System.loadLibrary(libraryName);
        } catch (UnsatisfiedLinkError error) {
            String dir = context.getApplicationInfo() != null ? context.getApplicationInfo().nativeLibraryDir : null;
            File file = dir != null ? new File(dir, System.mapLibraryName(libraryName)) : null;
            if (file != null && file.isFile()) {
                System.load(file.getAbsolutePath());
                return;
            }
            if (!isReplacedByJava(libraryName)) {
                throw error;
            }
        }
    }

    private static boolean isReplacedByJava(String libraryName) {
        try {
            Class<?> cls = Class.forName(STAND_IN_CLASS);
            return (Boolean) cls.getMethod("isLibraryReplaced", String.class).invoke(null, libraryName);
        } catch (Exception e) {
            return false;
        }
    }
}
