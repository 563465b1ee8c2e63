/*
 * Holds a key, an IV and a cipher transformation string, set once by either constructor and read
 * back through the getters.
 */
package crypto;

import java.security.Key;

/**
 * What a cipher transform needs: the key, the IV and the cipher transformation.
 */
public class TransformParams {
    private final Key key;
    private final byte[] iv;
    private final String transformation;

    public TransformParams(final Key key, final byte[] iv, final String transformation) {
        this.key = key;
        this.iv = iv;
        this.transformation = transformation;
    }

    public TransformParams(final Key key, final byte[] iv) {
        // Without a transformation, AES in CBC mode with PKCS5 padding is used.
        this(key, iv, "AES/CBC/PKCS5Padding");
    }

    public Key getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }

    public String getTransformation() {
        return transformation;
    }
}
