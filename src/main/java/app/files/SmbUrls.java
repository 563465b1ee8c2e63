package app.files;

import java.net.MalformedURLException;

import app.files2.StorageFile;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public abstract class SmbUrls {
    
    public static SmbFile resolveChild(SmbFile f, String child, boolean dir,
            NtlmPasswordAuthentication context) {
        // The child URL is derived from the parent's path, and the dir flag decides whether it
        // ends in a slash.
        return fromUrl(childUrl(f.getPath(), child), dir, context);
    }
    
    public static SmbFile fromUrl(String url, boolean dir, NtlmPasswordAuthentication context) {
        try {
            if (dir && !url.endsWith("/")) {
                url += "/";
            }
            return new SmbFile(url, context);
        } catch (MalformedURLException x) {
            // A malformed URL becomes an unchecked exception, so callers need no checked catch.
            throw new RuntimeException(x);
        }
    }
    
    public static SmbFile parentFile(SmbFile f, NtlmPasswordAuthentication context) {
        String url = parentUrl(f.getPath());
        // A null parent URL from parentUrl ends the lookup with null instead of a file.
        if (url == null) {
            return null;
        }
        return fromUrl(url, true, context);
    }
    
    public static String childUrl(String url, String child) {
        url = stripScheme(url);
        child = addScheme(new StorageFile(url, child).getPath());
        return child;
    }
    
    public static String parentUrl(String url) {
        url = stripScheme(url);
        final String parent = new StorageFile(url).getParent();
        if (parent == null) {
            return null;
        }
        return addScheme(parent);
    }
    
    public static String stripScheme(String str) {
        return str.replace("smb://", "");
    }
    
    public static String addScheme(String str) {
        return "smb://" + str;
    }
    
    public static long getSize32(SmbFile f) {
        try {
            long size = f.length();
            // Keeps only the low 32 bits: a length of 0x1_0000_0005 becomes 5.
            size &= 0xffff_ffffL;
            return size;
        } catch (SmbException ignored) {
            // A failed size query reports 0 rather than throwing.
            return 0;
        }
    }
    
}
