// Stand-in for Sketch 2.x's me.panpf.sketch.decode.ImageAttrs (the Sketch image loader is not
// served), under the obfuscated name the callers use: the size and type of the decoded source.
package h4;

public class i_2 {

    private final String mimeType;
    private final int width;
    private final int height;

    public i_2(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
