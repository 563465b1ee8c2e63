package com.torvazo.common;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.files2.StorageFile;

/**
 * The app's FileProvider (declared in the manifest with res/xml/file_paths.xml): hands files out as
 * content URIs of the app's authority, and maps such a URI back to its file. The root folders of
 * the path names are read once and kept until reset, which a storage change calls.
 */
public class MyFileProvider extends FileProvider {

    private static Map<String, File> roots;

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }

    /**
     * Null for a URI of another authority or of a path name file_paths.xml does not declare.
     */
    public static StorageFile getFileForUri(Context context, Uri uri) {
        if (uri == null || !getAuthority(context).equals(uri.getAuthority())) {
            return null;
        }
        String path = uri.getEncodedPath();
        if (path == null) {
            return null;
        }
        int splitIndex = path.indexOf('/', 1);
        if (splitIndex < 0) {
            return null;
        }
        String tag = Uri.decode(path.substring(1, splitIndex));
        path = Uri.decode(path.substring(splitIndex + 1));
        File root = getRoots(context).get(tag);
        if (root == null) {
            return null;
        }
        File file = new File(root, path);
        try {
            file = file.getCanonicalFile();
        } catch (IOException e) {
            return null;
        }
        // A path that climbs out of its root does not belong to it.
        if (!file.getPath().startsWith(root.getPath())) {
            return null;
        }
        return StorageFile.of(file);
    }

    public static synchronized void reset() {
        roots = null;
    }

    /**
     * The same names and folders as res/xml/file_paths.xml.
     */
    private static synchronized Map<String, File> getRoots(Context context) {
        if (roots == null) {
            Map<String, File> map = new LinkedHashMap<>();
            map.put("root", new File("/"));
            map.put("external", Environment.getExternalStorageDirectory());
            map.put("files", context.getFilesDir());
            map.put("cache", context.getCacheDir());
            for (Map.Entry<String, File> entry : map.entrySet()) {
                try {
                    entry.setValue(entry.getValue().getCanonicalFile());
                } catch (IOException ignored) {
                }
            }
            roots = map;
        }
        return roots;
    }
}
