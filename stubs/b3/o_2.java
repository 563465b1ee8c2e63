// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// BaseItem: a = id, b = lastModifiedDateTime, c = name, d = parentReference, e = file facet,
// f = folder facet, h = size, i = children page, j = thumbnail sets page.
package b3;

import java.util.Calendar;

public class o_2 {
    public String a;
    public Calendar b;
    public String c;
    public com.onedrive.sdk.extensions.q0_2 d;
    public com.onedrive.sdk.extensions.n_2 e;
    public com.onedrive.sdk.extensions.o_2 f;
    public Long h;
    public c3.a_2 i;
    public c3.a_2 j;

    @Override
    public String toString() {
        return "Item[" + a + ", " + c + "]";
    }
}
