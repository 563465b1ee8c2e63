// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// ChunkedUploadProvider: a(session, client, stream, size, type) makes one, b(options, callback,
// chunkSize, retries) sends the stream in chunks, reporting progress, then calls back with the
// item.
package u2;

import com.onedrive.sdk.extensions.UploadSession;
import com.onedrive.sdk.extensions.d0_2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class d_2 {

    private final UploadSession session;
    private final InputStream stream;
    private final long size;

    private d_2(UploadSession session, InputStream stream, long size) {
        this.session = session;
        this.stream = stream;
        this.size = size;
    }

    public static d_2 a(UploadSession session, d0_2 client, InputStream stream, long size, Class type) {
        if (session == null) {
            throw new IllegalArgumentException("No upload session");
        }
        return new d_2(session, stream, size);
    }

    public void b(List options, a3.h_2 callback, int chunkSize, int retries) throws IOException {
        boolean failIfExists = false;
        if (options != null) {
            for (Object o : options) {
                if (o instanceof e3.c_2 && "@name.conflictBehavior".equals(((e3.c_2) o).getName())) {
                    failIfExists = "fail".equals(((e3.c_2) o).getValue());
                }
            }
        }
        if (failIfExists && session.getTarget().exists()) {
            callback.b(new com.onedrive.sdk.core.b_2("Name already exists", null,
                    com.onedrive.sdk.core.e_2.NameAlreadyExists));
            return;
        }
        byte[] chunk = new byte[Math.max(chunkSize, 1024)];
        long sent = 0;
        try (OutputStream out = new FileOutputStream(session.getTarget())) {
            int n;
            while ((n = stream.read(chunk)) != -1) {
                out.write(chunk, 0, n);
                sent += n;
                callback.a(sent, size);
            }
        }
        callback.c(session.toItem());
    }
}
