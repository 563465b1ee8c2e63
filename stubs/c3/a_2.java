// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// A collection page (children, thumbnail sets): b = getCurrentPage.
package c3;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final List page;

    public a_2(List page) {
        this.page = new ArrayList(page);
    }

    public List b() {
        return page;
    }
}
