/*
 * Classifies files as archives by their extension, and builds a MediaStore name filter from the
 * same extension list. isArchiveFile and isZipFile take a StorageFile and reject anything that is
 * not a regular file. They get its extension from FileUtils and pass it to isArchiveExtension or
 * isZipExtension, which lower-case it before matching. checkSupported uses the narrower zip list
 * to decide whether a file can be opened while the native extractor library is not loaded, and
 * shows the user a toast when it cannot. All three lists are filled once, in the static
 * initializer.
 */
package app.files;

import android.content.Context;
import android.provider.MediaStore;

import com.torvazo.fsexplorer.R;

import app.archive.ArchiveExtractor2;
import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.StorageFile;

import java.util.Arrays;
import java.util.List;

public abstract class ArchiveTypes {

    public static final List archiveMimeTypes;
    public static final List archiveExtensions;
    public static List zipExtensions;

    static {
        // Arrays.asList gives a fixed-size list: set works, but add or remove throws
        // UnsupportedOperationException.
        archiveMimeTypes = Arrays.asList(
                "application/zipx",
                "application/x-zip",
                "application/rar",
                "application/x-gzip",
                "application/x-tar",
                "application/x-bzip2",
                "application/gzip",
                "application/epub+zip",
                "application/x-debian-package",
                "application/x-msi",
                "application/x-cpio",
                "application/x-ms-reader",
                "application/x-iso9660-image",
                "application/x-lha",
                "application/x-compress",
                "application/x-7z-compressed",
                "application/x-ace-compressed",
                "application/x-astrotite-afa",
                "application/x-alz-compressed",
                "application/vnd.android.package-archive",
                "application/octet-stream",
                "application/x-freearc",
                "application/x-arj",
                "application/x-b1",
                "application/vnd.ms-cab-compressed",
                "application/x-cfs-compressed",
                "application/x-dar",
                "application/x-dgc-compressed",
                "application/x-apple-diskimage",
                "application/x-gca-compressed",
                "application/java-archive",
                "application/x-lzh",
                "application/x-lzx",
                "application/x-rar-compressed",
                "application/x-stuffit",
                "application/x-stuffitx",
                "application/x-gtar",
                "application/x-ms-wim",
                "application/x-xar",
                "application/zip",
                "application/x-zoo",
                "application/x-par2");

        // Entries carry no leading dot, because isArchiveExtension lower-cases the bare extension
        // and looks it up with contains. Each entry also becomes one LIKE clause in
        // buildArchiveFilterQuery, in list order, so adding an entry widens both the file check
        // and the MediaStore query.
        archiveExtensions = Arrays.asList(

                "deb",       //debian package
                "xz",
                "msi",       //windows installer
                "lib",
                "iso",       //iso image
                "tb2",       //tar.bz2
                "mslz",
                "swm",       //windows system image
                "msp",       //windows update
                "cramfs",    //linux file system image
                "lzma",
                "qcow2c",
                "lit",
                "fat",       //fat32 file system image
                "ext4",      //linux file system image
                "nsis",
                "ext3",      //linux file system image
                "ext2",      //linux file system image
                "apm",
                "qcow2",     //qemu image
                "ext",       //linux file system image
                "ntfs",      //windows file system image
                "ihex",
                "ppmd",
                "tar",       //tape archive
                "chi",       //windows help
                "chm",       //windows help
                "taz",       //unix tar.Z
                "chq",       //windows help
                "ar",        //unix data archive
                "chw",       //windows help
                "hfs",       //apple macintosh file system image
                "udf",
                "squashfs",  //linux
                "mub",
                "odt",       //openoffice document
                "ods",       //openoffice spreadsheet
                "img",       //image
                "vmdk",      //vmware image
                "scap",
                "pkg",
                "qcow",      //qemu
                "hfsx",
                "uefif",
                "hxi",       //windows help
                "bz2",       //bzip
                "hxq",       //windows help
                "a",         //unix library
                "hxs",       //windows help
                "hxr",       //windows help
                "hxw",       //windows help
                "gzip",
                "rpm",

                "xpi",
                "gz",
                "r00",
                "vhd",
                "ppt",
                "esd",
                "vdi",
                "z",
                "mbr",
                "cpio",
                "exe",
                "7z",
                "s7z",
                "ace",
                "afa",
                "alz",
                "apk",
                "arc",
                "ark",
                "cdx",
                "arj",
                "b1",
                "b6z",
                "ba",
                "bh",
                "cab",
                "car",
                "cfs",
                "cpt",
                "dar",
                "dd",
                "dgc",
                "dmg",
                "ear",
                "gca",
                "ha",
                "hki",
                "ice",
                "jar",
                "kgb",
                "lzh",
                "lha",
                "lzx",
                "pak",
                "partimg",
                "paq6",
                "paq7",
                "paq8",
                "pea",
                "pim",
                "pit",
                "qda",
                "rar",
                "rk",
                "sda",
                "sea",
                "sen",
                "sfx",
                "shk",
                "sit",
                "sitx",
                "sqx",
                "tar.gz",
                "tgz",
                "tar.Z",
                "tar.bz2",
                "tbz2",
                "tar.lz",
                "tlz",
                "tar.xz",
                "txz",
                "uc",
                "uc0",
                "uc2",
                "ucn",
                "ur2",
                "ue2",
                "uca",
                "uha",
                "war",
                "wim",
                "xar",
                "xp3",
                "yz1",
                "zip",
                "zipx",
                "zoo",
                "zpaq",
                "zz",
                "ecc",
                "ecsbx",
                "par",
                "par2",
                "rev"
        );
        // These are the formats checkSupported still accepts when ArchiveExtractor2 reports that
        // its native code is not loaded. Unlike the other two lists this field is not final, so
        // assigning a new list changes isZipExtension for every caller.
        zipExtensions = Arrays.asList(
                "zip",
                "7z",
                "apk",
                "jar",
                "tar",
                "tar.gz",
                "tar.bz2",
                "tgz",
                "tbz",
                "tbz2",
                "tb2"
        );
    }

    /**
     * Returns true whenever the native extractor is loaded, and the && short-circuit means the
     * file is then never examined. Only when native code is missing does the extension decide.
     * Example: without native code, notes.rar gives false and shows the unsupported-format toast,
     * while notes.zip gives true with no toast.
     */
    public static boolean checkSupported(Context context, StorageFile file) {
        boolean ret = true;
        if (!ArchiveExtractor2.isNativeLoaded() && !ArchiveTypes.isZipFile(file)) {
            ret = false;
            AppUtils.showLongToast(context,
                    context.getString(R.string.unsupported_format));
        }
        return ret;
    }

    /**
     * Produces a SQL selection for a MediaStore query, with one clause per extension joined by or,
     * such as "_display_name like '%.deb' or _display_name like '%.xz' or ...". No separator
     * follows the last clause, and an empty list gives an empty string. Entries are inserted as
     * they are, so none may contain a single quote.
     */
    public static String buildArchiveFilterQuery() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < archiveExtensions.size(); i++) {
            String type = (String) archiveExtensions.get(i);
            builder.append(MediaStore.MediaColumns.DISPLAY_NAME).append(" like '%.").append(type).append("'");
            if (i < archiveExtensions.size() - 1) {
                builder.append(" or ");
            }
        }
        return builder.toString();
    }

    /**
     * Blank input, as judged by AppUtils.isBlank, gives false. Otherwise the lower-cased extension
     * must equal a zipExtensions entry exactly, so "ZIP" matches but ".zip" does not.
     */
    public static boolean isZipExtension(String ext) {
        return !AppUtils.isBlank(ext) && (zipExtensions.contains(ext.toLowerCase()));
    }

    /**
     * Directories and other non-files return false before the name is read.
     */
    public static boolean isZipFile(StorageFile file) {
        boolean ret = false;
        if (file.isFile()) {
            String ext = FileUtils.extensionOfFile(file);
            ret = isZipExtension(ext);
        }
        return ret;
    }

    public static boolean isArchiveExtension(String ext) {
        boolean ret = false;
        if (!AppUtils.isBlank(ext)) {
            // Besides the list entries, this accepts any extension of exactly three digits, such
            // as 001, and z followed by two digits in either case, such as z01 or Z01. matches
            // requires the whole string to fit, so 0012 is rejected.
            ret = archiveExtensions.contains(ext.toLowerCase()) ||
                    ext.matches("\\d{3}") ||
                    ext.toLowerCase().matches("z\\d{2}");
        }
        return ret;
    }

    /**
     * Uses the same file check as isZipFile but the full archive rules, so a directory named
     * backup.zip is never reported as an archive.
     */
    public static boolean isArchiveFile(StorageFile file) {
        boolean ret = false;
        if (file.isFile()) {
            String ext = FileUtils.extensionOfFile(file);
            ret = isArchiveExtension(ext);
        }
        return ret;
    }
}
