package crypto;

import cipher.CipherEngine;
import java.io.InputStream;

/**
 * Transformer that wraps streams with a cipher engine: reads are decrypted,
 * writes are encrypted.
 */
public class StreamTransformer extends TransformBase {
    public StreamTransformer() {
        super(1);
    }

    @Override
    public InputStream wrapInputStream(final InputStream in, final TransformParams options) {
        // Every call builds its own engine, so wrapped streams never share one; false goes with
        // decrypting reads.
        return new DecryptingInputStream(in, new CipherEngine(false, params));
    }

    @Override
    public OutputChannel wrapOutputChannel(final OutputChannel out, final TransformParams options) {
        // True goes with encrypting writes.
        return new EncryptingOutputChannel(out, new CipherEngine(true, params));
    }
}
