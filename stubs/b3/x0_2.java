// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// IItemRequestBuilder: a = buildRequest, getChildren, getContent, e(path) = getItemWithPath,
// b(id) = getThumbnails(id), f(name, parent) = getCopy.
package b3;

import com.onedrive.sdk.core.b_2;
import com.onedrive.sdk.core.e_2;
import com.onedrive.sdk.extensions.LocalDrive;
import com.onedrive.sdk.extensions.m0_2;
import com.onedrive.sdk.extensions.q0_2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class x0_2 {

    protected final LocalDrive drive;
    protected final String id;

    public x0_2(LocalDrive drive, String id) {
        this.drive = drive;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public w0_2 a() {
        return new w0_2(drive, id);
    }

    /** A path below this item; for the root, a path from the drive's top. */
    public x0_2 e(String path) {
        String base = "/".equals(id) ? "" : id;
        String child = path.startsWith("/") ? path : "/" + path;
        return new x0_2(drive, base + child);
    }

    public Children getChildren() {
        return new Children();
    }

    public Content getContent() {
        return new Content(drive.file(id));
    }

    public Thumbnails b(String setId) {
        return new Thumbnails();
    }

    public Copy f(String name, q0_2 parentReference) {
        return new Copy(name, parentReference);
    }

    public class Children {
        public ChildrenRequest a() {
            return new ChildrenRequest();
        }
    }

    /** a(item) = create: a folder or an empty file named as the item. */
    public class ChildrenRequest {
        public m0_2 a(m0_2 item) {
            return drive.create(drive.existing(id), item, true);
        }
    }

    public class Content {
        private final File file;

        Content(File file) {
            this.file = file;
        }

        public ContentRequest a() {
            return new ContentRequest(file);
        }
    }

    /** get() = download, f(bytes) = put. */
    public class ContentRequest {
        private final File file;

        ContentRequest(File file) {
            this.file = file;
        }

        public InputStream get() {
            if (!file.isFile()) {
                throw new b_2("Item not found: " + id, null, e_2.ItemNotFound);
            }
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new b_2("Unable to read " + id, e, e_2.GeneralException);
            }
        }

        public m0_2 f(byte[] content) {
            try {
                LocalDrive.write(file, new ByteArrayInputStream(content));
            } catch (IOException e) {
                throw new b_2("Unable to write " + id, e, e_2.GeneralException);
            }
            return drive.item(file, false);
        }
    }

    public class Thumbnails {
        /** The thumbnail of the given size; the stand-in serves the image itself. */
        public Thumbnail h(String size) {
            return new Thumbnail();
        }
    }

    public class Thumbnail {
        public Content getContent() {
            File file = drive.existing(id);
            if (!LocalDrive.isImage(file)) {
                throw new UnsupportedOperationException("No thumbnail for " + id);
            }
            return new Content(file);
        }
    }

    public class Copy {
        private final String name;
        private final q0_2 parentReference;

        Copy(String name, q0_2 parentReference) {
            this.name = name;
            this.parentReference = parentReference;
        }

        public CopyRequest a() {
            return new CopyRequest(name, parentReference);
        }
    }

    /** c() = post: copies at once and returns the new item. */
    public class CopyRequest {
        private final String name;
        private final q0_2 parentReference;

        CopyRequest(String name, q0_2 parentReference) {
            this.name = name;
            this.parentReference = parentReference;
        }

        public m0_2 c() {
            return drive.copy(id, name, parentReference);
        }
    }
}
