/*
 * Static helpers for the app's StorageFile type: path normalization and ancestry checks, MIME and
 * category lookup from file extensions, name building (extensions, numbered copies, temp names),
 * free-space queries, size and date formatting, recursive deletion, size walks, directory sorting
 * and header reads. Most checks run through one chain: a file name gives an extension, the
 * extension gives a MIME type through MimeTypeMap or MimeFallback, and substring tests on that
 * MIME type give a FileType or MediaType. Walks and size sums share a ToggleState that callers can
 * enable at any time to stop traversal early. The class holds no mutable state.
 */
package app.files2;

import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import app.browser.LongRange;
import app.browser.ScanCounters;
import app.browser.SizeCounter;
import app.browser.ToggleState;
import app.common.FileSizeUnit;
import app.common.FileType;
import app.common.MediaType;
import app.common.SortOrder;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class FileUtils {

    public static final byte[] SENTINEL_BYTES = { (byte) 0x89, 0x73, 0x79, 0x6d, 0x6c, 0x69, 0x6e, 0x6b, 0x0d, 0x0a };
    /**
     * Characters rejected by isValidFileName and listed, space-separated, by illegalCharsText.
     */
    public static final char[] ILLEGAL_NAME_CHARS = new char[] {'\\', '/', ':', '*', '?', '"', '<', '>', '|'};

    /**
     * Substrings that mark a MIME type as image, audio or video, shared by isDocMime and
     * nonMediaSelection so both agree on what counts as media.
     */
    public static final List MEDIA_MIME_PREFIXES = ArrayUtils.asList(new String[] {"image/", "audio/", "video/"});

    public static String canonicalPathOf(StorageFile file) {
        return file == null ? null : normalizePath(file).getAbsolutePath();
    }

    /**
     * Resolves the canonical path and, on emulated external storage, rebases a path under the
     * fallback storage root onto Environment.getExternalStorageDirectory(). For example, if the
     * fallback root is "/x/0" and the canonical path is "/x/0/Music", the result is the external
     * storage directory plus "Music". If canonicalization fails, the input file is returned
     * unchanged.
     */
    public static StorageFile normalizePath(StorageFile file) {
        if (file == null) {
            return null;
        }
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            return file;
        }
        try {
            if (Environment.isExternalStorageEmulated()) {
                final String sdcard = StorageUtils.getFallbackStorage().toString();
                if (path.startsWith(sdcard)) {
                    StorageFile f = StorageFile.fromFile(Environment.getExternalStorageDirectory());
                    // The extra character skipped by +1 is the separator after the root, so the
                    // root itself (equal length) maps to the bare storage directory.
                    if (path.length() > sdcard.length()) {
                        final String relative = path.substring(sdcard.length() + 1);
                        f = new StorageFile(f, relative);
                    }
                    return f;
                } else {
                    return new StorageFile(path);
                }
            }
        } catch (IllegalArgumentException e) {}
        return new StorageFile(path);
    }

    public static boolean isRealFile(StorageFile file) {
        return !isSymlink(file) && file.isFile();
    }

    /**
     * Returns false whenever dir is not an existing directory, so a plain file or missing path is
     * never an ancestor; compares absolute paths without resolving links.
     */
    public static boolean isAncestorDir(StorageFile dir, StorageFile f) {
        if (!dir.isDirectory()) {
            return false;
        }
        return isStrictAncestorPath(dir.getAbsolutePath(), f.getAbsolutePath());
    }

    /**
     * Same strict test as isAncestorDir, but on canonical paths, so links and ".." segments are
     * resolved first; a SecurityException is rethrown as IOException so callers handle one failure
     * type.
     */
    public static boolean isChildOf(StorageFile dir, StorageFile f) throws IOException {
        try {
            return isStrictAncestorPath(dir.getCanonicalPath(), f.getCanonicalPath());
        } catch (SecurityException e) {
            throw new IOException(e);
        }
    }
    /**
     * Despite its name, the argument is matched as a MIME type, as mediaTypeOfFile shows; an
     * unmatched or null value gives null.
     */
    public static MediaType mediaTypeOfName(String name) {
        if (name == null) {
            return null;
        }
        if (isImageMime(name)) {
            return MediaType.IMAGE;
        } else if (isAudioMime(name)) {
            return MediaType.AUDIO;
        } else if (isVideoMime(name)) {
            return MediaType.VIDEO;
        } else if (isApkMime(name)){
            return MediaType.APP;
        }
        return null;
    }

    /**
     * Trims, lowercases with Locale.US and drops any parameters, so "Text/HTML; charset=UTF-8"
     * becomes "text/html".
     */
    public static String stripMimeParams(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        mimeType = mimeType.trim().toLowerCase(Locale.US);
        final int paramsPos = mimeType.indexOf(';');
        if (paramsPos != -1) {
            mimeType = mimeType.substring(0, paramsPos);
        }
        return mimeType;
    }

    public static boolean isImageMime(String mimeType) {
        return mimeType != null && mimeType.contains("image/");
    }


    public static boolean isAudioMime(String mimeType) {
        return mimeType != null && mimeType.contains("audio/");
    }

    public static boolean isApkMime(String mimeType) {
        return mimeType != null && mimeType.equals("application/vnd.android.package-archive");
    }

    /**
     * True for any non-null MIME type that contains none of the media prefixes, so the APK type
     * also counts as a document.
     */
    public static boolean isDocMime(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        for (String prefix : (List<String>) MEDIA_MIME_PREFIXES) {
            if (mimeType.contains(prefix)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isVideoMime(String mimeType) {
        return mimeType != null && mimeType.contains("video/");
    }

    /**
     * Example: "/a" is an ancestor of "/a/b" but not of "/ab", because the prefix becomes "/a/"
     * before matching.
     */
    public static boolean isStrictAncestorPath(String ancestorPath, String p) {
        // Equal paths are never ancestors of each other. Otherwise p has to start with
        // ancestorPath followed by a separator.
        final String prefix = ancestorPath.endsWith("/") ? ancestorPath : ancestorPath + "/";
        return !ancestorPath.equals(p) && p.startsWith(prefix);
    }

    public static long availableBytes(String path) {
        final StatFs stat = new StatFs(path);
        // Available bytes are the free block count times the block size; the block count and size
        // are both long, so large volumes fit.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static String[] toAbsolutePaths(StorageFile... files) {
        final String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        return paths;
    }

    /**
     * Returns the shared parent only if every file has the same parent; an empty array gives null,
     * and a single file gives its own parent.
     */
    public static StorageFile commonParent(StorageFile[] files) {
        StorageFile parent = null, child;
        for (StorageFile file : files) {
            if (parent == null) {
                parent = file.getParentFile();
            } else {
                child = file;
                if (!parent.equals(child.getParentFile())) {
                    return null;
                }
            }
        }
        return parent;
    }

    /**
     * Builds a numbered copy name, dropping one trailing parenthesized group first. Example:
     * "photo (2).jpg" with i = 3 gives "photo" plus " (3)" plus ".jpg", that is "photo (3).jpg".
     */
    public static String numberedName(String nameWithExt, int i) {
        final String withoutExt = stripExtension(nameWithExt);
        String ext = extensionOf(nameWithExt);
        String newName = withoutExt;
        if (withoutExt.contains("(")) {
            final int parenPos = newName.lastIndexOf("(");
            if (newName.substring(parenPos).contains(")")) {
                newName = newName.substring(0, parenPos).trim();
            }
        }
        newName = newName + " (" + i + ")";
        if (!AppUtils.isBlank(ext)) {
            newName = newName + "." + ext;
        }
        return newName;
    }

    /**
     * Leading dots are stripped first, so ".bashrc" has no extension and gives null, while
     * "a.tar.GZ" gives "gz". The result is always lowercased with Locale.US.
     */
    public static String extensionOf(String name) {
        String s = name.replaceAll("^\\.+","");
        final int lastDotPos = s.lastIndexOf(".");
        if (lastDotPos > 0) {
            s = s.substring(lastDotPos + 1).toLowerCase(Locale.US);
            return s;
        } else {
            return null;
        }
    }

    public static String stripTrailingSlash(String s) {
        if (s.endsWith("/")) {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Also checks the parent's listing, so an entry that the parent lists but exists() does not
     * report still counts as taken.
     */
    public static boolean isListedOrExists(StorageFile f) {
        return f.exists() || isListedInParent(f);
    }

    public static StorageFile withTempName(StorageFile file) {
        return new StorageFile(file.getParentFile(), tempName(file.getName()));
    }

    /**
     * Keeps only the last 234 characters of long names, which bounds the length of the result; the
     * leading dot hides the temporary file and the millisecond time separates successive calls.
     */
    public static String tempName(String name) {
        if (name.length() > 234) {
            name = name.substring(name.length() - 234);
        }
        return "." + name + ".tmp." + System.currentTimeMillis();
    }

    public static StorageFile withUniqueName(StorageFile file) {
        return new StorageFile(file.getParentFile(), uniqueFileName(file));
    }

    /**
     * Creates missing parent directories first. The result is existence after the attempt, so it
     * is also true when the file already existed, and an IOException simply ends in false.
     */
    public static boolean createFile(StorageFile file) {
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            // reported through the result below
        }
        return file.exists();
    }

    /**
     * Like createFile, true also when the directory was already there.
     */
    public static boolean createDir(StorageFile file) {
        file.mkdirs();
        return file.exists();
    }

    public static FileType categoryOfFile(StorageFile f) {
        return categoryOfMime(mimeTypeOfFile(f));
    }

    public static MediaType mediaTypeOfFile(StorageFile f) {
        final String mimeType = mimeTypeOfFile(f);
        return mediaTypeOfName(mimeType);
    }

    public static boolean isAudioFileName(String name) {
        return isAudioMime(mimeTypeOfName(name));
    }

    public static boolean isImageFileName(String name) {
        return isImageMime(mimeTypeOfName(name));
    }

    public static boolean isVideoFileName(String name) {
        return isVideoMime(mimeTypeOfName(name));
    }

    public static boolean isDocFileName(String name) {
        return isDocMime(mimeTypeOfName(name));
    }

    /**
     * Checks run in order image, audio, video, then document. Because isDocMime accepts every
     * other non-null value, only a null MIME type gives null here.
     */
    public static FileType categoryOfMime(String mimeType) {
        if (mimeType != null) {
            if (isImageMime(mimeType)) {
                return FileType.IMAGE;
            } else if (isAudioMime(mimeType)) {
                return FileType.AUDIO;
            } else if (isVideoMime(mimeType)) {
                return FileType.VIDEO;
            } else if (isDocMime(mimeType)) {
                return FileType.DOC;
            }
        }
        return null;
    }

    /**
     * The argument is passed to MimeTypeMap as an extension, as mimeTypeOfFile does; when the
     * platform map has no entry, MimeFallback is asked next.
     */
    public static String mimeTypeOfName(String fileName) {
        if (AppUtils.isBlank(fileName)) {
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName);
        if (mime == null) {
            mime = MimeFallback.mimeTypeOf(fileName);
        }
        return mime;
    }

    public static String mimeTypeOfFile(StorageFile file) {
        return mimeTypeOfName(extensionOfFile(file));
    }

    public static String stripExtensionOf(StorageFile file) {
        return stripExtension(file.getName());
    }

    /**
     * Only a dot after the leading dots counts as the extension separator. Example: for "..a.b",
     * dotsCnt is 2 and lastDotPos is 3, giving "..a"; for ".bashrc", lastDotPos 0 is not greater
     * than 1, so the name is kept.
     */
    public static String stripExtension(String name) {
        final String noDots = name.replaceAll("^\\.+", "");
        final int dotsCnt = name.length() - noDots.length();
        final int lastDotPos = name.lastIndexOf(".");
        if (lastDotPos > dotsCnt) {
            name = name.substring(0, lastDotPos);
        }
        return name;
    }

    public static String extensionOfFile(StorageFile file) {
        return extensionOf(file.getName());
    }

    public static long totalSpace(String path) {
        final StatFs stat = new StatFs(path);
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * Bytes still needed to reach limit, clamped at zero. Example: limit 100 with 30 available
     * gives 70; limit 20 with 30 available gives 0.
     */
    public static long remainingSpace(String path, long limit) {
        final long r = limit - availableBytes(path);
        return r <= 0 ? 0 : r;
    }

    /**
     * Returns total and used bytes, used being total minus available blocks times block size; null
     * if StatFs rejects the path.
     */
    public static LongRange storageStats(String path) {
        final StatFs stat;
        try {
            stat = new StatFs(path);
        } catch (IllegalArgumentException e) {
            // invalid path
            return null;
        }
        final long total = stat.getBlockCountLong() * stat.getBlockSizeLong();
        final long used = total - (stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
        return new LongRange(total, used);
    }

    public static String illegalCharsText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ILLEGAL_NAME_CHARS.length; i++) {
            sb.append(ILLEGAL_NAME_CHARS[i]);
            if (i < ILLEGAL_NAME_CHARS.length - 1) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Returns a StorageFile only when the path is non-blank and names an existing directory;
     * runtime errors while building or checking it give null.
     */
    public static StorageFile existingDir(String path) {

        if (AppUtils.isBlank(path)) {
            return null;
        }

        try {
            StorageFile file = new StorageFile(path);
            if (file.isDirectory()) {
                return file;
            }
        } catch (RuntimeException e) {
            // invalid path
        }
        return null;
    }

    /**
     * True only for the image, audio and video categories; documents and files with no MIME type
     * are excluded.
     */
    public static boolean isMediaFile(StorageFile f) {
        final FileType cat = categoryOfFile(f);
        return cat != null && AppUtils.containsEnum(cat, new FileType[] {FileType.IMAGE, FileType.AUDIO, FileType.VIDEO});
    }

    public static boolean isListedInParent(StorageFile file) {
        final StorageFile parent = file.getParentFile();
        if (parent != null) {
            final String[] list = parent.list();
            // A null listing, which java.io.File gives for unreadable or missing directories,
            // counts as not listed.
            return list != null && Arrays.asList(list).contains(file.getName());
        } else {
            return false;
        }
    }

    /**
     * Rejects blank names and any of ILLEGAL_NAME_CHARS, then requires canonical path resolution
     * of the name to succeed.
     */
    public static boolean isValidFileName(String name) {
        if (AppUtils.isBlank(name)) {
            return false;
        }
        for (char c : ILLEGAL_NAME_CHARS) {
            if (name.indexOf(c) != -1) {
                return false;
            }
        }
        boolean isValid;
        try {
            final StorageFile file = new StorageFile(name);
            file.getCanonicalPath();
            isValid = true;
        } catch (IOException e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * True when f equals one of the directories or lies strictly below one of them; each element
     * is cast to StorageFile.
     */
    public static boolean isUnderAny(List dirs, StorageFile f) {
        if (dirs.contains(f)) {
            return true;
        }
        for (Object dir : dirs) {
            if (FileUtils.isAncestorDir((StorageFile) dir, f)) {
                return true;
            }
        }
        return false;
    }

    public static StorageFile firstExistingParent(StorageFile file, StorageFile defaultDir) {
        return firstExistingAncestor(file.getParentFile(), defaultDir);
    }

    /**
     * Climbs parents until one exists. If none exists up to the root, or f is null, defaultDir is
     * returned.
     */
    public static StorageFile firstExistingAncestor(StorageFile f, StorageFile defaultDir) {
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        return f != null && f.exists() ? f : defaultDir;
    }

    /**
     * Canonicalizes only the parent and then rebuilds the path with the file's own name, so a link
     * higher up does not count; the file is a link only if its last component resolves elsewhere.
     * Canonicalization errors are reported as not a link.
     */
    public static boolean isSymlink(StorageFile file) {
        try {
            StorageFile parent = file.getParent() != null ?
                    new StorageFile(file.getParentFile().getCanonicalFile(), file.getName()) :
                    file;
            StorageFile canonicalFile = parent.getCanonicalFile();
            return !canonicalFile.equals(parent.getAbsoluteFile());
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isRealDir(StorageFile file) {
        return !isSymlink(file) && file.isDirectory();
    }

    /** @see #formatSizeIn */
    public static String formatSizeDefault(long size) {
        return formatSize(size, null, 2, true);
    }

    public static String formatSizeIn(long size, FileSizeUnit measure, int maxFractions) {
        return formatSize(size, measure, maxFractions, true);
    }

    /**
     * Scales bytes by powers of 1024 and picks the largest unit that reaches 1 unless measure
     * forces one. With maxFractions 0 each step is floored first. Example: 1536 bytes with 2
     * fractions gives kiloD 1.5, megaD below 1, so "1.5 KB" with the locale's decimal sign; with 0
     * fractions kiloD is 1 and it prints "1 KB".
     */
    public static String formatSize(long bytes, FileSizeUnit measure, int maxFractions, boolean withUnits) {
        final double bytesD, kiloD, megaD, gigaD, teraD;
        final NumberFormat dc = NumberFormat.getInstance();
        dc.setMaximumFractionDigits(maxFractions);
        // The withUnits flag also controls digit grouping, so passing false disables thousands
        // separators while units are still appended.
        dc.setGroupingUsed(withUnits);
        if (bytes > 0) {
            if (maxFractions == 0) {
                bytesD  = bytes;
                kiloD   = Math.floor(bytesD / 1024);
                megaD   = Math.floor(kiloD / 1024);
                gigaD   = Math.floor(megaD / 1024);
                teraD   = Math.floor(gigaD / 1024);
            } else {
                bytesD  = bytes;
                kiloD   = bytesD / 1024;
                megaD   = kiloD / 1024;
                gigaD   = megaD / 1024;
                teraD   = gigaD / 1024;
            }
        } else {
            bytesD  = kiloD = megaD = gigaD = teraD = 0;
        }

        if (measure != null) {
            switch (measure) {
                case BYTES:
                    return dc.format(bytes) + " B";
                case KB:
                    return dc.format(kiloD) + " KB";
                case MB:
                    return dc.format(megaD) + " MB";
                case GB:
                    return dc.format(gigaD) + " GB";
                case TB:
                    return dc.format(teraD) + " TB";
                default:
                    throw new IllegalArgumentException("Unk. measure " + measure);
            }
        }

        if (teraD >= 1) {
            return dc.format(teraD) + " TB";
        } else if (gigaD >= 1) {
            return dc.format(gigaD) + " GB";
        } else if (megaD >= 1) {
            return dc.format(megaD) + " MB";
        } else if (kiloD >= 1) {
            return dc.format(kiloD) + " KB";
        } else {
            return dc.format(bytes) + " B";
        }
    }

    /**
     * Tries names until neither the file system nor the parent's listing has them, counting i from
     * 1. Directories keep dots in their names, while files keep their extension after the number.
     * Example: if "a.txt" and "a (1).txt" are taken, the loop returns "a (2).txt".
     */
    public static String uniqueFileName(StorageFile path) {
        String fullPath = path.getName();
        int i = 0;
        while (isListedOrExists(path)) {
            String withoutExt = fullPath;
            String ext = null;
            if (!path.isDirectory()) {
                withoutExt = stripExtension(fullPath);
                ext = extensionOf(fullPath);
            }
            if (withoutExt.contains("(")) {
                final int parenPos = withoutExt.lastIndexOf("(");
                // A trailing "(n)" group is stripped on every pass so numbers are replaced rather
                // than stacked, as in "a (1) (2)".
                if (withoutExt.substring(parenPos).contains(")")) {
                    withoutExt = withoutExt.substring(0, parenPos).trim();
                }
            }
            i++;
            fullPath = withoutExt + " (" + i + ")";
            if (ext != null) {
                fullPath = fullPath + "." + ext;
            }
            path = new StorageFile(path.getParent(), fullPath);
        }
        return fullPath;
    }

    /**
     * The result comes from checking existence after the delete, not from the delete call's own
     * return.
     */
    public static boolean deleteFile(StorageFile f) {
        f.delete();
        return !f.exists();
    }

    /**
     * Deletes children depth first and then the entry itself. With fastFailOnError, the first
     * child that survives stops the walk and returns false; otherwise all children are attempted
     * and the result only reports whether dir itself is gone.
     */
    public static boolean deleteRecursive(StorageFile dir, boolean fastFailOnError) {
        // avoid recursion loop on symlink
        if (!isSymlink(dir) && dir.isDirectory()) {
            StorageFile[] files = dir.listFiles();
            if (files != null) {
                for (StorageFile f : files) {
                    final boolean success = deleteRecursive(f, fastFailOnError);
                    if (!success && fastFailOnError) {
                        return false;
                    }
                }
            }
        }
        dir.delete();
        return !dir.exists();
    }

    /**
     * A null charSet uses OutputStreamWriter's default charset. The writer, and so the output
     * stream, is closed in finally even when writing throws.
     */
    public static void writeText(StorageFile to, String text, String charSet) throws IOException {
        BufferedWriter wr = null;
        try {
            wr = new BufferedWriter(charSet != null ?
                    new OutputStreamWriter(to.openOutputStream(), charSet) :
                    new OutputStreamWriter(to.openOutputStream()));
            wr.write(text);
            wr.flush();
        } finally {
            StreamUtils.closeQuietly(wr);
        }
    }

    /**
     * When the immediate delete fails, deleteOnExit can schedule removal at JVM exit; nothing
     * reports which path was taken.
     */
    public static void deleteOrDefer(StorageFile file, boolean deferIfFailed) {
        if (!file.delete()) {
            if (deferIfFailed) {
                file.deleteOnExit();
            }
        }
    }

    public static StorageFile[] toFiles(String... paths) {
        StorageFile[] files = new StorageFile[paths.length];
        for (int i = 0; i < paths.length; i++) {
            files[i] = new StorageFile(paths[i]);
        }
        return files;
    }

    /**
     * Counts every entry below dir into counters. Cancellation is checked before each child, both
     * here and inside walkNode, so enabling it stops the walk at the next entry.
     */
    public static void walkChildren(ScanCounters counters, StorageFile dir, boolean countHidden, ToggleState cancelled) {
        final StorageFile[] children = dir.listFiles();
        if (children != null) {
            for (StorageFile f : children) {
                if (cancelled != null && cancelled.isEnabled()) {
                    break;
                }
                walkNode(counters, f, countHidden, cancelled);
            }
        }
    }

    /**
     * A symlink is counted through addFolder and not followed, which keeps link cycles out of the
     * walk. A regular file adds one to addFile and its length to addBytes. A directory adds one to
     * addSkipped and then recurses into its children. Hidden entries are ignored unless
     * countHidden is set.
     */
    private static void walkNode(ScanCounters counters, StorageFile node, boolean countHidden, ToggleState cancelled) {
        if (cancelled != null && cancelled.isEnabled()) {
            return;
        }
        if (!countHidden && node.isHidden()) {
            return;
        }
        if (isSymlink(node)) {
            counters.addFolder(1);
        } else if (node.isFile()) {
            counters.addFile(1);
            counters.addBytes(node.length());
        } else if (node.isDirectory()) {
            counters.addSkipped(1);
            final StorageFile[] children = node.listFiles();
            if (children != null) {
                for (StorageFile child : children) {
                    if (cancelled != null && cancelled.isEnabled()) {
                        break;
                    }
                    walkNode(counters, child, countHidden, cancelled);
                }
            }
        }
    }

    /**
     * Walks each given entry as a root, so files in the array are counted directly and directories
     * are descended into.
     */
    public static void walkArray(ScanCounters counters, StorageFile[] files, boolean countHidden, ToggleState cancelled) {
        for (StorageFile file : files) {
            if (cancelled != null && cancelled.isEnabled()) {
                break;
            }
            walkNode(counters, file, countHidden, cancelled);
        }
    }

    /**
     * Walks a directory, hidden entries included, and counts its content.
     *
     * @param counters
     *            live counter updated during traversal.
     * @param dir
     *            the root directory to walk.
     * @param cancelled
     *            when enabled, traversal stops.
     */
    public static void walkDirectory(ScanCounters counters, StorageFile dir, ToggleState cancelled) {
        walkChildren(counters, dir, true, cancelled);
    }

    public static void walkArrayRecursive(ScanCounters counters, StorageFile[] files, ToggleState cancelled) {
        walkArray(counters, files, true, cancelled);
    }

    /**
     * Non-directories give 0; otherwise the total is the sum of regular file lengths found by
     * sumFileLengths, possibly partial if cancelled.
     */
    public static long directorySize(StorageFile dir, ToggleState cancelled) {
        if (!dir.isDirectory()) {
            return 0L;
        }
        final SizeCounter cnt = new SizeCounter();
        sumFileLengths(dir, cnt, cancelled);
        return cnt.getTotal();
    }

    /**
     * Symlinks are skipped entirely, neither followed nor counted. A cancel check before each
     * entry, at every depth, ends the whole walk once the flag is enabled.
     */
    public static void sumFileLengths(StorageFile father, SizeCounter counter, ToggleState cancelled) {
        final StorageFile[] files = father.listFiles();
        if (files == null) {
            return;
        }
        for (final StorageFile file: files) {
            if (cancelled != null && cancelled.isEnabled()) {
                return;
            }
            if (!isSymlink(file)) {
                if (file.isDirectory()) {
                    sumFileLengths(file, counter, cancelled);
                }
                else {
                    counter.add(file.length());
                }
            }
        }
    }

    /**
     * Sorts in place by the chosen key; in every order directories come before files. Null or
     * empty arrays and unhandled orders are left as they are.
     */
    public static void sortFiles(StorageFile[] list, final SortOrder order) {
        if (list == null || list.length == 0) {
            return;
        }
        switch (order) {
            case UP_TYPE:
            case DOWN_TYPE:
                Arrays.sort(list, new Comparator() {
                    @Override public int compare(Object o1, Object o2) {
                        return compareFiles((StorageFile)o1, (StorageFile)o2);
                    }
                    int compareFiles(StorageFile obj1, StorageFile obj2) {
                        String ext1 = null, ext2 = null;
                        if (obj1.isDirectory()) {
                            ext1 = order == SortOrder.UP_TYPE ? "" : "\ufdfd";
                        } else {
                            ext1 = extensionOfFile(obj1);
                            if (AppUtils.isBlank(ext1)) {
                                ext1 = "\0";
                            }
                        }
                        if (obj2.isDirectory()) {
                            ext2 = order == SortOrder.UP_TYPE ? "" : "\ufdfd";
                        } else {
                            ext2 = extensionOfFile(obj2);
                            if (AppUtils.isBlank(ext2)) {
                                ext2 = "\0";
                            }
                        }
                        if (order == SortOrder.UP_TYPE) {
                            return ext1.compareToIgnoreCase(ext2);
                        } else {
                            return ext2.compareToIgnoreCase(ext1);
                        }
                    }
                });
                break;
            case UP_SIZE:
            case DOWN_SIZE:
                Arrays.sort(list, new Comparator() {
                    @Override public int compare(Object o1, Object o2) {
                        return compareFiles((StorageFile)o1, (StorageFile)o2);
                    }
                    int compareFiles(StorageFile obj1, StorageFile obj2) {
                        long size1 = obj1.length();
                        if (obj1.isDirectory()) {
                            // Directories are ordered before files by the isDirectory check below;
                            // the offset only shifts directory lengths among themselves, and
                            // compares equally shifted values.
                            size1 += order == SortOrder.UP_SIZE ? -Long.MAX_VALUE : 0;
                        }
                        long size2 = obj2.length();
                        if (obj2.isDirectory()) {
                            size2 += order == SortOrder.UP_SIZE ? -Long.MAX_VALUE : 0;
                        }
                        if (obj1.isDirectory() != obj2.isDirectory()) {
                            return obj1.isDirectory() ? -1 : 1;
                        }
                        if (size1 == size2) {
                            return 0;
                        }
                        if (order == SortOrder.UP_SIZE) {
                            return  size1 >= size2 ? 1 : -1;
                        } else {
                            return  size1 <= size2 ? 1 : -1;
                        }
                    }
                });
                break;
            case UP_TIME:
            case DOWN_TIME:
                // Taken once per sort so every comparison applies the same shift.
                final long now = System.currentTimeMillis();
                Arrays.sort(list, new Comparator() {
                    @Override public int compare(Object o1, Object o2) {
                        return compareFiles((StorageFile)o1, (StorageFile)o2);
                    }
                    int compareFiles(StorageFile obj1, StorageFile obj2) {
                        long time1 = obj1.lastModified();
                        if (obj1.isDirectory()) {
                            // Shifting directory times keeps them ahead of files. Example with now
                            // = 1000: ascending, a directory at 800 becomes -200 and sorts before
                            // a file at 900; descending, it becomes 1800 and the reversed
                            // comparison again puts it first.
                            time1 += order == SortOrder.UP_TIME ? -now : now;
                        }
                        long time2 = obj2.lastModified();
                        if (obj2.isDirectory()) {
                            time2 += order == SortOrder.UP_TIME ? -now : now;
                        }
                        if (time1 == time2) {
                            return 0;
                        }
                        if (order == SortOrder.UP_TIME)     {
                            return  time1 >= time2 ? 1 : -1;
                        } else {
                            return  time1 <= time2 ? 1 : -1;
                        }
                    }
                });
                break;
            case UP_NAME:
            case DOWN_NAME:
                Arrays.sort(list, new Comparator() {
                    @Override public int compare(Object o1, Object o2) {
                        return compareFiles((StorageFile)o1, (StorageFile)o2);
                    }
                    int compareFiles(StorageFile obj1, StorageFile obj2) {
                        String name1 = obj1.getName();
                        String name2 = obj2.getName();
                        if (obj1.isDirectory()) {
                            name1 = (order == SortOrder.UP_NAME ? "\0" : "\ufdfd") + name1;
                        }
                        if (obj2.isDirectory()) {
                            name2 = (order == SortOrder.UP_NAME ? "\0" : "\ufdfd") + name2;
                        }
                        if (order == SortOrder.UP_NAME) {
                            return name1.compareToIgnoreCase(name2);
                        } else {
                            return name2.compareToIgnoreCase(name1);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Builds a MediaStore selection string matching rows whose MIME type is not null and contains
     * none of MEDIA_MIME_PREFIXES, the same rule isDocMime applies in memory.
     */
    public static String nonMediaSelection() {
        final StringBuilder sb = new StringBuilder(MediaStore.Files.FileColumns.MIME_TYPE
                + " is not null ");
        for (final String prefix : (List<String>) MEDIA_MIME_PREFIXES) {
            sb.append("and " + MediaStore.Files.FileColumns.MIME_TYPE
                    + " not like '%" + prefix + "%'");
        }
        return sb.toString();
    }

    /**
     * One read call fills at most 16 bytes; if the stream returns fewer, the remaining entries
     * stay zero, and any IOException still closes the stream when closeAfter is set.
     */
    public static byte[] readStreamHeader(InputStream stream, boolean closeAfter) throws IOException {
        try {
            byte[] firstBytes = new byte[16];
            stream.read(firstBytes);
            return firstBytes;
        } finally {
            if (closeAfter) {
                StreamUtils.closeQuietly(stream);
            }
        }
    }

    /**
     * Unreadable files give null instead of opening a stream; readable ones return their first 16
     * bytes and the stream is closed afterwards.
     */
    public static byte[] readFileHeader(StorageFile file) throws IOException {
        if (!file.canRead()) {
            return null;
        }
        final InputStream stream = file.openInputStream();
        return readStreamHeader(stream, true);
    }

    public static byte[] readBytes(StorageFile file, int len, ToggleState cancelled) throws IOException {
        final InputStream stream = file.openInputStream();
        return StreamUtils.readAll(stream, len, cancelled);
    }

    public static byte[] readRange(StorageFile file, long offset, long len, int buflen, ToggleState cancelled) throws IOException {
        final InputStream stream = file.openInputStream();
        return StreamUtils.readRange(stream, offset, len, true, buflen, cancelled);
    }

    /**
     * Three characters: 'd' for a directory, 'x' for an executable file or '-' otherwise, then 'r'
     * and 'w' flags. Example: a readable, read-only directory gives "dr-".
     */
    public static String permissionString(StorageFile file) {
        char c = 'd';
        if (file.isDirectory()) {
            c = 'd';
        } else if (file.canExecute()) {
            c = 'x';
        } else {
            c = '-';
        }
        return "" + c + (file.canRead() ? 'r' : '-') +
                (file.canWrite() ? 'w' : '-');

    }

    public static byte[] first16Bytes(byte[] bytes) {
        return ArrayUtils.subBytes(bytes, 0, 16);
    }
    
    public static String formatDateMillis(long millis) {
        return formatDate(millis, AppUtils.getDateTimeFormatSeconds());
    }

    /**
     * Any result containing "1970", such as the epoch from a lastModified of 0, is shown as "n/a",
     * as is any formatting failure.
     */
    public static String formatDate(long millis, DateFormat df) {
        String dateTime = "n/a";
        try {
            dateTime = df.format(new Date(millis));
            if (dateTime.contains("1970")) {
                dateTime = "n/a";
            }
        } catch (RuntimeException e) {
            // format failed
        }
        return dateTime;
    }
    
    public static String formatLastModified(StorageFile f) {
        return formatDateMillis(f.lastModified());
    }
}
