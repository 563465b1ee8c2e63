// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// The stand-in's drive: a folder on this machine. Item ids are paths relative to the folder ("/"
// is the root), so an item keeps its id until it is renamed or moved.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.b_2;
import com.onedrive.sdk.core.e_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves the item requests from a folder on this machine instead of the OneDrive service. The
 * request builders turn ids into files with file and existing, act on them with create, patch,
 * copy and delete, and describe the results as item objects built by item. Failures come out as
 * b_2 carrying a code such as ItemNotFound, NameAlreadyExists or GeneralException.
 */
public class LocalDrive {

    private final File root;

    public LocalDrive(File root) {
        this.root = root;
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IllegalStateException("Unable to create the drive folder " + root);
        }
    }

    public File getRoot() {
        return root;
    }

    public static b_2 notFound(String id) {
        return new b_2("Item not found: " + id, null, e_2.ItemNotFound);
    }

    public File file(String id) {
        if (id == null || id.isEmpty() || "/".equals(id) || "root".equals(id)) {
            return root;
        }
        String relative = id.startsWith("/") ? id.substring(1) : id;
        if (relative.contains("..")) {
            throw new b_2("Invalid id: " + id, null, e_2.InvalidRequest);
        }
        return new File(root, relative);
    }

    public File existing(String id) {
        File f = file(id);
        if (!f.exists()) {
            throw notFound(id);
        }
        return f;
    }

    public String idOf(File f) {
        if (f.equals(root)) {
            return "/";
        }
        String relative = root.toURI().relativize(f.toURI()).getPath();
        if (relative.endsWith("/")) {
            relative = relative.substring(0, relative.length() - 1);
        }
        return "/" + relative;
    }

    public m0_2 item(File f, boolean expand) {
        m0_2 item = new m0_2();
        item.a = idOf(f);
        item.c = f.equals(root) ? "root" : f.getName();
        item.b = Calendar.getInstance();
        item.b.setTimeInMillis(f.lastModified());
        item.d = new q0_2();
        if (!f.equals(root)) {
            File parent = f.getParentFile();
            item.d.a = idOf(parent);
            item.d.path = "/drive/root:" + (parent.equals(root) ? "" : idOf(parent));
        }
        if (f.isDirectory()) {
            item.f = new o_2();
            String[] names = f.list();
            item.f.childCount = names == null ? 0 : names.length;
        } else {
            item.e = new n_2();
            item.h = f.length();
        }
        if (expand) {
            List<m0_2> children = new ArrayList<>();
            File[] files = f.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File child : files) {
                    m0_2 c = item(child, false);
                    c.j = thumbnails(child);
                    children.add(c);
                }
            }
            item.i = new c3.a_2(children);
            item.j = thumbnails(f);
        }
        return item;
    }

    private c3.a_2 thumbnails(File f) {
        List<Object> sets = new ArrayList<>();
        if (isImage(f)) {
            // In the SDK, thumbnail sets hold image sizes and urls; here each set is only the
            // image's own id string.
            sets.add(idOf(f));
        }
        return new c3.a_2(sets);
    }

    public static boolean isImage(File f) {
        String name = f.getName().toLowerCase(Locale.US);
        return f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp"));
    }

    public m0_2 create(File parent, m0_2 item, boolean failOnConflict) {
        if (!parent.isDirectory()) {
            throw notFound(idOf(parent));
        }
        File target = new File(parent, item.c);
        if (target.exists()) {
            if (failOnConflict) {
                throw new b_2("Name already exists: " + item.c, null, e_2.NameAlreadyExists);
            }
            return item(target, false);
        }
        try {
            if (item.f != null) {
                if (!target.mkdir()) {
                    throw new IOException("mkdir failed");
                }
            } else if (!target.createNewFile()) {
                throw new IOException("create failed");
            }
        } catch (IOException e) {
            throw new b_2("Unable to create " + target, e, e_2.GeneralException);
        }
        return item(target, false);
    }

    public m0_2 patch(String id, m0_2 changes) {
        File f = existing(id);
        File parent = f.getParentFile();
        if (changes.d != null && changes.d.a != null) {
            parent = existing(changes.d.a);
        }
        String name = changes.c != null ? changes.c : f.getName();
        File target = new File(parent, name);
        if (!target.equals(f)) {
            if (target.exists()) {
                throw new b_2("Name already exists: " + name, null, e_2.NameAlreadyExists);
            }
            // OneDrive keeps an item's id through a rename or move, but here the returned item has
            // a new path-based id. A caller that still holds the old id will get ItemNotFound.
            if (!f.renameTo(target)) {
                throw new b_2("Unable to move " + id, null, e_2.GeneralException);
            }
        }
        return item(target, false);
    }

    public void delete(String id) {
        File f = existing(id);
        if (f.equals(root)) {
            throw new b_2("The root cannot be deleted", null, e_2.NotAllowed);
        }
        deleteTree(f);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        if (!f.delete()) {
            throw new b_2("Unable to delete " + f, null, e_2.GeneralException);
        }
    }

    public m0_2 copy(String id, String name, q0_2 parentRef) {
        File source = existing(id);
        File parent = parentRef != null && parentRef.a != null ? existing(parentRef.a) : source.getParentFile();
        File target = new File(parent, name != null ? name : source.getName());
        if (target.exists()) {
            throw new b_2("Name already exists: " + target.getName(), null, e_2.NameAlreadyExists);
        }
        try {
            copyTree(source, target);
        } catch (IOException e) {
            throw new b_2("Unable to copy " + id, e, e_2.GeneralException);
        }
        return item(target, false);
    }

    private static void copyTree(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.mkdir()) {
                throw new IOException("mkdir failed: " + target);
            }
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyTree(child, new File(target, child.getName()));
                }
            }
        } else {
            try (InputStream in = new FileInputStream(source)) {
                write(target, in);
            }
        }
    }

    public static void write(File target, InputStream in) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[32 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
