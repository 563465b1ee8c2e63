package cipher;

import crypto.StreamException;
import crypto.TransformParams;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * One cipher run in one direction, built from the transform params. Cipher failures come out as
 * StreamException, so stream code sees them as IOException.
 */
public class CipherEngine {
    private final boolean encrypt;
    private final TransformParams params;
    private Cipher cipher;

    public CipherEngine(final boolean encrypt, final TransformParams params) {
        this.encrypt = encrypt;
        this.params = params;
    }

    private Cipher cipher() throws StreamException {
        if (cipher == null) {
            if (params == null) {
                throw new StreamException("No cipher params");
            }
            try {
                Cipher c = Cipher.getInstance(params.getTransformation());
                int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
                if (params.getIv() != null) {
                    c.init(mode, params.getKey(), new IvParameterSpec(params.getIv()));
                } else {
                    c.init(mode, params.getKey());
                }
                cipher = c;
            } catch (GeneralSecurityException e) {
                throw new StreamException("Cipher init failed: " + e);
            }
        }
        return cipher;
    }

    public byte[] update(final byte[] data, final int offset, final int length) throws StreamException {
        byte[] out = cipher().update(data, offset, length);
        return out != null ? out : new byte[0];
    }

    public byte[] doFinal() throws StreamException {
        try {
            byte[] out = cipher().doFinal();
            return out != null ? out : new byte[0];
        } catch (GeneralSecurityException e) {
            throw new StreamException("Cipher final block failed: " + e);
        }
    }
}
