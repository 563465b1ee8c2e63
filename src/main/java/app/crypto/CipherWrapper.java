package app.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * One key with one cipher transformation (for example "AES/CBC/PKCS5Padding") that needs an IV of
 * ivLength bytes. Every encryption draws a fresh random IV and writes it in front of the encrypted
 * data; decryption reads it back from there.
 */
public class CipherWrapper {

    private final Key key;
    private final String algorithm;
    private final int ivLength;
    private final SecureRandom random = new SecureRandom();

    public CipherWrapper(Key key, String algorithm, int ivLength) {
        this.key = key;
        this.algorithm = algorithm;
        this.ivLength = ivLength;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    private Cipher createCipher(int mode, byte[] iv)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher;
    }

    private byte[] newIv() {
        byte[] iv = new byte[ivLength];
        random.nextBytes(iv);
        return iv;
    }

    /**
     * Returns the IV followed by the encrypted data.
     */
    public byte[] encrypt(byte[] data)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] iv = newIv();
        byte[] encrypted = createCipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return result;
    }

    /**
     * Takes what encrypt returned: the IV followed by the encrypted data.
     */
    public byte[] decrypt(byte[] data)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        if (data.length < ivLength) {
            throw new IllegalBlockSizeException("Data shorter than the IV");
        }
        byte[] iv = Arrays.copyOfRange(data, 0, ivLength);
        return createCipher(Cipher.DECRYPT_MODE, iv).doFinal(data, ivLength, data.length - ivLength);
    }

    /**
     * Writes the IV to out at once; what is written to the returned stream reaches out encrypted,
     * and closing it writes the final block.
     */
    public CipherOutputStream encryptStream(OutputStream out)
            throws IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            NoSuchPaddingException {
        byte[] iv = newIv();
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, iv);
        out.write(iv);
        return new CipherOutputStream(out, cipher);
    }

    /**
     * Reads the IV from in; the returned stream gives the decrypted data. A wrong key shows as an
     * IOException (caused by BadPaddingException) at the end of the data.
     */
    public InputStream decryptStream(InputStream in)
            throws IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            NoSuchPaddingException {
        byte[] iv = new byte[ivLength];
        int read = 0;
        while (read < ivLength) {
            int n = in.read(iv, read, ivLength - read);
            if (n < 0) {
                throw new IOException("Encrypted data is too short");
            }
            read += n;
        }
        return new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE, iv));
    }
}
