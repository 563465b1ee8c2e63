/*
 * Maps lower-case file extensions to MIME type strings through a fixed HashMap that is filled once
 * when the class loads. mimeTypeOf lower-cases its argument with the root locale and looks it up,
 * giving null for a null or unlisted extension.
 */
package app.files2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME types for extensions that the platform MimeTypeMap may not know. FileUtils.mimeTypeOfName
 * asks here only after MimeTypeMap gave nothing.
 */
public abstract class MimeFallback {

    /**
     * Keys must be lower case and without the dot. Lookups lower-case the argument but never strip
     * a dot, so "JPG" finds image/jpeg while ".jpg" finds nothing.
     */
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("7z", "application/x-7z-compressed");
        TYPES.put("rar", "application/x-rar-compressed");
        TYPES.put("zip", "application/zip");
        TYPES.put("tar", "application/x-tar");
        TYPES.put("gz", "application/gzip");
        // Some extensions share one type: gz and tgz both give application/gzip, and opus gives
        // the same audio/ogg as ogg.
        TYPES.put("tgz", "application/gzip");
        TYPES.put("bz2", "application/x-bzip2");
        TYPES.put("xz", "application/x-xz");
        TYPES.put("apk", "application/vnd.android.package-archive");
        TYPES.put("txt", "text/plain");
        TYPES.put("log", "text/plain");
        TYPES.put("md", "text/markdown");
        TYPES.put("csv", "text/csv");
        TYPES.put("json", "application/json");
        TYPES.put("xml", "text/xml");
        TYPES.put("html", "text/html");
        TYPES.put("htm", "text/html");
        TYPES.put("pdf", "application/pdf");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("webp", "image/webp");
        TYPES.put("heic", "image/heic");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("m4a", "audio/mp4");
        TYPES.put("ogg", "audio/ogg");
        TYPES.put("opus", "audio/ogg");
        TYPES.put("flac", "audio/flac");
        TYPES.put("wav", "audio/x-wav");
        TYPES.put("aac", "audio/aac");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("mkv", "video/x-matroska");
        TYPES.put("webm", "video/webm");
        TYPES.put("3gp", "video/3gpp");
        TYPES.put("avi", "video/x-msvideo");
        TYPES.put("mov", "video/quicktime");
    }

    /**
     * The argument is an extension without the dot, in any case; unknown ones give null.
     */
    public static String mimeTypeOf(String extension) {
        if (extension == null) {
            return null;
        }
        return TYPES.get(extension.toLowerCase(Locale.ROOT));
    }
}
