package app.files2;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's file class: a java.io.File whose related files (parent, children, absolute and
 * canonical forms) are StorageFiles too, and which opens its own streams. A file on a secondary
 * volume that the process may not write directly is written through the volume's document tree
 * (StorageAccess), so init must run before a storage is selected.
 */
public class StorageFile extends File {

    private static Context context;

    public StorageFile(String path) {
        super(path);
    }

    public StorageFile(String parent, String child) {
        super(parent, child);
    }

    public StorageFile(StorageFile parent, String child) {
        super(parent, child);
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        StorageAccess.setContext(context);
    }

    /**
     * Null gives null; a StorageFile is returned as it is.
     */
    public static StorageFile of(File file) {
        if(file == null) return null;
        if(file instanceof StorageFile) return (StorageFile)file;
        return new StorageFile(file.getPath());
    }

    public static StorageFile fromFile(File file) {
        return of(file);
    }

    private static StorageFile[] wrap(File[] files) {
        if(files == null) return null;
        StorageFile[] ret = new StorageFile[files.length];
        for(int i = 0; i < files.length; i++) ret[i] = of(files[i]);
        return ret;
    }

    @Override
    public StorageFile getParentFile() {
        String parent = getParent();
        return parent == null ? null : new StorageFile(parent);
    }

    @Override
    public StorageFile getAbsoluteFile() {
        return new StorageFile(getAbsolutePath());
    }

    @Override
    public StorageFile getCanonicalFile() throws IOException {
        return new StorageFile(getCanonicalPath());
    }

    @Override
    public StorageFile[] listFiles() {
        return wrap(super.listFiles());
    }

    public InputStream openInputStream() throws FileNotFoundException {
        return new FileInputStream(this);
    }

    /**
     * Buffered, for reading the whole file once.
     */
    public InputStream openStream() throws FileNotFoundException {
        return new BufferedInputStream(openInputStream());
    }

    /**
     * Writes directly where the process may; otherwise, on a secondary volume, through the
     * document the volume's tree grants (a FileNotFoundException when none is granted).
     */
    public OutputStream openOutputStream() throws FileNotFoundException {
        try {
            return new FileOutputStream(this);
        }
        catch(FileNotFoundException e) {
            if(context == null || isDirectory() || !StorageAccess.isOnSecondaryStorage(this)) throw e;

            DocumentFile df = StorageAccess.getDocumentFile(this, true);
            if(df == null) throw e;

            OutputStream out = context.getContentResolver().openOutputStream(df.getUri());
            if(out == null) throw e;
            return out;
        }
    }
}
