/*
 * Resolves filesystem paths on the device's storage volumes to Storage Access Framework
 * DocumentFile objects, using per-volume tree Uris that the user granted. setContext has to run
 * first, because the Context feeds the content resolver, the preferences and the volume list. A
 * path is split into its volume and a relative part, and getTreeUri finds that volume's tree Uri.
 * The file is then reached either by building its document Uri directly, when the reflective
 * TreeDocumentFile factory works, or by walking the tree with findFile. checkPermissionReply
 * stores a newly granted tree Uri in the same cache and preferences.
 */
package app.files2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StorageAccess {

    /**
     * Filled lazily by getVolumes; throughout this class index 0 is treated as the primary volume
     * and indices from 1 on as secondary volumes. Only clearVolumeCache resets it.
     */
    private static StorageFile[] volumes;

    /**
     * Maps a volume path without a trailing slash to the string form of its tree Uri; getTreeUri
     * and saveTreeUri fill it, and nothing clears it.
     */
    private static Map uriCache = new HashMap();

    private static Context context;

    /**
     * Non-null only when the probe in the static block succeeded; when set, it selects direct Uri
     * building over the tree walk.
     */
    private static Class documentFileClass;

    private static SharedPreferences prefs;

    static {
        // Runs at class initialization, when context may still be null. The probe passes a null
        // parent and Uri and keeps the class only if the constructor call returns an object
        // instead of failing.
        if(Build.VERSION.SDK_INT >= 21) {
            try {
                documentFileClass = Class.forName("androidx.documentfile.provider.TreeDocumentFile");
                // Check that the class can be instantiated reflectively
                if(invokeDocumentFileFactory(null, null) == null) documentFileClass = null;
            } catch(ClassNotFoundException ignored) {}
        }
    }

    /**
     * Returns false only when a tree was picked that does not match file; no reply, no data or an
     * API level below 21 all count as success. A match means the picked tree root and file have
     * equal lastModified values. On a match the Uri is saved under file's path, and read and write
     * access are persisted so they outlive the app process.
     */
    public static boolean checkPermissionReply(StorageFile file, Intent reply) {
        if(Build.VERSION.SDK_INT < 21 || reply == null) return true;

        // Check if an Uri was returned
        if(reply.getData() == null) {
            new StringBuilder().append("No intent data: ").append(reply);
            return true;
        }

        new StringBuilder().append("Checking permission reply: ").append(reply.getData());

        // Check if the selected Uri is correct
        DocumentFile df = DocumentFile.fromTreeUri(context, reply.getData());

        boolean valid = df != null && df.lastModified() == file.lastModified();

        if(valid) {
            // Save the Uri and get the persistable permission
            saveTreeUri(file.getAbsolutePath(), reply.getData());
            context.getContentResolver().takePersistableUriPermission(reply.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return true;
        }
        else {
            return false;
        }
    }

    private static DocumentFile getDocumentFileByPath(StorageFile file) {
        String path = FileUtils.canonicalPathOf(file);
        String volume = getVolumePathOf(path);
        String relpath = getRelativePath(volume, path);

        if(relpath == null) return null;

        Uri treeUri = getTreeUri(volume);

        if(treeUri == null) return null;

        // Build the document Uri from the tree Uri and the encoded relative path
        StringBuilder uriPath = new StringBuilder(treeUri.toString() + "/document/" + getVolumeNameFromUri(treeUri) + "%3A");

        String[] parts = relpath.split("/");
        for(int i = 0; i < parts.length; i++) {
            uriPath.append(parts[i]);
            if(i < parts.length - 1) uriPath.append("%2F");
        }

        return invokeDocumentFileFactory(null, Uri.parse(uriPath.toString()));
    }

    /**
     * Calls the (DocumentFile, Context, Uri) constructor of the probed class; any exception, or a
     * missing class, yields null.
     */
    private static DocumentFile invokeDocumentFileFactory(DocumentFile parent, Uri uri) {
        if(documentFileClass == null) return null;

        try {
            return (DocumentFile)Reflection.newInstanceWithTypes(documentFileClass,
                    new Class[] {DocumentFile.class, Context.class, Uri.class},
                    new Object[] {parent, context, uri});
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Returns a root only for secondary volumes. It gives null when fewer than two volumes exist,
     * when the file is on the primary volume, or when the file lies outside every volume.
     */
    public static StorageFile getVolumeRootFor(StorageFile file) {
        if(getVolumes().length < 2) return null;

        String volume = getVolumePath(file);
        for(int i = 1; i < getVolumes().length; i++) {
            if(getVolumes()[i].getAbsolutePath().equals(volume)) return new StorageFile(volume);
        }

        return null;
    }

    /**
     * Applies a plain string prefix test to each volume in list order, so the first match wins.
     * The result has no trailing slash, and null means no volume matched.
     */
    public static String getVolumePathOf(String path) {
        if(path == null) return null;

        path = FileUtils.stripTrailingSlash(path);
        for(StorageFile volume : getVolumes()) {
            String prefix = FileUtils.stripTrailingSlash(volume.getAbsolutePath());
            if(path.startsWith(prefix)) return prefix;
        }

        return null;
    }

    public static String getVolumePath(StorageFile file) {
        return getVolumePathOf(FileUtils.canonicalPathOf(file));
    }

    /**
     * Tries the memory cache first, then the saved preference, then the fixed primary tree Uri for
     * volume 0. Last it tries any persisted permission whose volume name equals the volume's
     * directory name, ignoring case; for example, /storage/ABCD-1234 matches a tree Uri for
     * abcd-1234. Every hit found after the cache is put into the cache.
     */
    private static Uri getTreeUri(String volume) {
        volume = FileUtils.stripTrailingSlash(volume);

        String cached = (String)uriCache.get(volume);
        if(cached != null) return UriPaths.parseUri(cached);

        String saved = getPrefs().getString(volume, null);
        if(saved == null && getVolumes()[0].getAbsolutePath().equals(volume)) {
            saved = "content://com.android.externalstorage.documents/tree/primary%3A";
        }
        if(saved != null) {
            uriCache.put(volume, saved);
            return UriPaths.parseUri(saved);
        }

        for (UriPermission uriPermission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri uri = uriPermission.getUri();
            if(matchesVolumeName(uri, new StorageFile(volume).getName())) {
                saveTreeUri(volume, uri);
                return uri;
            }
        }

        return null;
    }

    /**
     * Path segments come back decoded, so the second segment of /tree/primary%3A is primary: and
     * the trailing colon is dropped; fewer than two segments give null.
     */
    private static String getVolumeNameFromUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if(segments.size() > 1) {
            String volume = segments.get(1);
            if(volume.endsWith(":")) volume = volume.substring(0, volume.length() - 1);
            return volume;
        }
        else {
            return null;
        }
    }

    /**
     * With mkdirs, only the last path component is created, as a document with a null MIME type,
     * and only if the parent directory already resolves; missing parents are not created.
     */
    public static DocumentFile getDocumentFile(StorageFile file, boolean mkdirs) {
        if(documentFileClass == null) {
            // Look the file up in its parent directory's document tree
            DocumentFile df = findDocumentFile(file.getParentFile());
            if(df == null) return null;

            DocumentFile child = df.findFile(file.getName());
            if(child == null && mkdirs) child = df.createFile(null, file.getName());
            return child;
        }
        else {
            DocumentFile df = getDocumentFileByPath(file);
            if(mkdirs && (df == null || !df.exists())) {
                DocumentFile parent = findDocumentFile(file.getParentFile());
                if(parent != null) df = parent.createFile(null, file.getName());
            }
            return df;
        }
    }

    /**
     * Returns null for a regular file, so files are reached through their parent, as
     * getDocumentFile does.
     */
    public static DocumentFile findDocumentFile(StorageFile arg) {
        if(arg.isFile()) {
            new StringBuilder().append("arg is file: ").append(arg);
            return null;
        }

        if(documentFileClass == null) {
            // Walk the document tree of the volume down to the directory
            String path = FileUtils.canonicalPathOf(arg);
            String volume = getVolumePathOf(path);
            String relpath = getRelativePath(volume, path);

            if(relpath == null) return null;

            Uri treeUri = getTreeUri(volume);

            if(treeUri == null) return null;

            DocumentFile df = DocumentFile.fromTreeUri(context, treeUri);

            // An empty relative path means arg is the volume root, which is the tree document
            // itself.
            if(df == null || relpath.equals("")) return df;

            String[] parts = relpath.split("/");
            for(String part : parts) {
                df = df.findFile(part);
                if(df == null) return df;
            }

            return df;
        }
        else {
            DocumentFile df = getDocumentFileByPath(arg);
            if(df != null && df.exists()) return df;
            return null;
        }
    }

    private static SharedPreferences getPrefs() {
        if(prefs == null) prefs = AppUtils.getPreferences(context);
        return prefs;
    }

    /**
     * Example: volume /storage/emulated/0 and file /storage/emulated/0/DCIM/a.jpg give DCIM/a.jpg.
     * Equal paths give an empty string, and a file outside the volume gives null. The +1 skips the
     * separator that follows the volume prefix.
     */
    private static String getRelativePath(String volume, String file) {
        if(volume == null || file == null) return null;

        volume = FileUtils.stripTrailingSlash(volume);
        file = FileUtils.stripTrailingSlash(file);

        if(file.equals(volume)) return "";
        else if(file.startsWith(volume)) {
            return file.substring(volume.length() + 1);
        }
        else {
            return null;
        }
    }

    private static StorageFile[] getVolumes() {
        if(volumes == null) volumes = StorageUtils.getVolumePaths(context);
        return volumes;
    }

    /**
     * Below API 21 the result is always true, and from API 30 it depends only on all-files access,
     * not on file. In between, file must be writable and must resolve as a directory document.
     * Some persisted write permission must also have a tree root whose lastModified equals file's,
     * the same test checkPermissionReply uses.
     */
    public static boolean hasWritePermission(StorageFile file) {
        if(Build.VERSION.SDK_INT < 21) return true;

        if(Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }
        else {
            if(!file.canWrite()) return false;
            if(findDocumentFile(file) == null) return false;

            for(UriPermission perm : context.getContentResolver().getPersistedUriPermissions()) {
                if(!perm.isWritePermission()) continue;
                Uri u = perm.getUri();
                DocumentFile df = DocumentFile.fromTreeUri(context, u);
                if(df != null && df.lastModified() == file.lastModified()) return true;
            }
            return false;
        }
    }

    private static boolean matchesVolumeName(Uri uri, String volume) {
        String candidate = getVolumeNameFromUri(uri);
        return candidate != null && candidate.equalsIgnoreCase(volume);
    }

    /**
     * Uses a case-insensitive substring test against each secondary volume path, unlike the prefix
     * test in getVolumePathOf.
     */
    public static boolean isOnSecondaryStorage(StorageFile file) {
        if(getVolumes().length < 2) return false;

        String path = FileUtils.canonicalPathOf(file);
        for(int i = 1; i < getVolumes().length; i++) {
            if(AppUtils.containsIgnoreCase(path, getVolumes()[i].getPath())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isOnPrimaryStorage(StorageFile file) {
        if(getVolumes().length == 0) return false;

        String path = FileUtils.canonicalPathOf(file);
        return AppUtils.containsIgnoreCase(path, getVolumes()[0].getPath());
    }

    /**
     * The cache is always updated, but the primary volume is never written to preferences, because
     * getTreeUri supplies a fixed Uri for it. apply saves in the background.
     */
    private static void saveTreeUri(String volume, Uri uri) {
        volume = FileUtils.stripTrailingSlash(volume);

        String v = uri.toString();
        uriCache.put(volume, v);
        if(getVolumes()[0].getAbsolutePath().equals(volume)) return;
        getPrefs().edit().putString(volume, v).apply();
    }

    /**
     * Only the volume list is dropped; cached and saved tree Uris stay.
     */
    public static void clearVolumeCache() {
        volumes = null;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

}
