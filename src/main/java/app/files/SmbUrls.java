package app.files;

import java.net.MalformedURLException;

import smb.CifsContext;
import smb.FileException;
import smb.FileHandle;
import app.files2.StorageFile;

public abstract class SmbUrls {
    
    public static FileHandle resolveChild(FileHandle f, String child, boolean dir,
            CifsContext context) {
        return fromUrl(childUrl(f.getUrl(), child), dir, context);
    }
    
    public static FileHandle fromUrl(String url, boolean dir, CifsContext context) {
        try {
            // Directory URLs end in exactly one slash; an existing one is kept.
            if (dir && !url.endsWith("/")) {
                url += "/";
            }
            return new FileHandle(url, context);
        } catch (MalformedURLException x) {
            throw new RuntimeException(x);
        }
    }
    
    public static FileHandle parentFile(FileHandle f, CifsContext context) {
        String url = parentUrl(f.getUrl());
        // Null when the URL has no parent.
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
        // Removes every occurrence, not only a leading one.
        return str.replace("smb://", "");
    }
    
    public static String addScheme(String str) {
        return "smb://" + str;
    }
    
    public static long getSize32(FileHandle f) {
        try {
            // Keeps only the low 32 bits, so 0x1_0000_0005 becomes 5. A read error gives 0.
            long size = f.getSize();
            size &= 0xffff_ffffL;
            return size;
        } catch (FileException ignored) {
            return 0;
        }
    }
    
}
