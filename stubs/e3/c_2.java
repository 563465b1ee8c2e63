// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// QueryOption: a name and a value sent with a request.
package e3;

public class c_2 {

    private final String name;
    private final String value;

    public c_2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
