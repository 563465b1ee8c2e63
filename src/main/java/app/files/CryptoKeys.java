/*
 * Provides AES cipher construction, Base64 text encryption and decryption, PBKDF2 key derivation,
 * and salted password hashing for storage and later checking. createCipher turns a password's raw
 * bytes into an AES key, while deriveKey stretches a password into one with PBKDF2; either key can
 * be given to wrapCipher. encryptToBase64 and decryptBase64 reverse each other when given ciphers
 * built from the same key. hashPassword and matchesHash share the "pbkdf2:" stored format, so each
 * stored string carries its own salt.
 */
package app.files;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.CipherWrapper;
import app.files2.AppUtils;

public abstract class CryptoKeys {

    private static final String HASH_PREFIX = "pbkdf2:";

    // salt placeholder
    private static final byte[] saltBytes = new byte[]{0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Builds a cipher from a fixed string through createCipher, so every caller of this method
     * shares one key.
     */
    public static CipherWrapper createDefaultCipher() {
        return createCipher("REPLACE_WITH_KEY");
    }

    /**
     * The password's bytes, in the platform default charset, become the AES key directly with no
     * stretching. AES accepts only 16, 24 or 32 byte keys, so other lengths fail once the key is
     * used.
     */
    public static CipherWrapper createCipher(String password) {
        byte[] ref = password.getBytes();
        Key key = new SecretKeySpec(ref, "AES");
        return wrapCipher(key);
    }

    public static String decryptBase64(CipherWrapper cipher, String encrypted)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        // Expects Base64 without line breaks, as encryptToBase64 writes it, and reads the
        // decrypted bytes as UTF-8 to match the encoding used on the way in.
        byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
        byte[] decrypted = cipher.decrypt(data);

        return new String(decrypted, AppUtils.utf8Charset);
    }

    public static String encryptToBase64(CipherWrapper cipher, String value)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        byte[] encodedBytes = cipher.encrypt(value.getBytes(AppUtils.utf8Charset));

        return Base64.encodeToString(encodedBytes, Base64.NO_WRAP);
    }

    public static Key deriveKey(char[] password)
            throws NoSuchAlgorithmException, InvalidKeySpecException {

        final String KEY_ALGORITHM = "PBKDF2WithHmacSHA1";

        // Number of PBKDF2 hardening rounds to use. Larger values increase
        // computation time.
        final int ITERATION_COUNT = 65536;

        // Generate a 128-bit key
        final int OUTPUT_KEY_LENGTH = 128;

        // getMaxAllowedKeyLength returns Integer.MAX_VALUE when AES is unrestricted, so the key is
        // 128 bits unless a lower policy limit applies.
        final int derivedKeyLength = Math.min(Cipher.getMaxAllowedKeyLength("AES"), OUTPUT_KEY_LENGTH);

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
        KeySpec keySpec = new PBEKeySpec(password, saltBytes, ITERATION_COUNT, derivedKeyLength);
        Key keyTmp = keyFactory.generateSecret(keySpec);
        byte[] keyBytes = keyTmp.getEncoded();
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * The stored form of a password: "pbkdf2:" then a random salt and the PBKDF2 hash of the
     * password with it, in Base64 and joined by ':'. The password can't be read back from it.
     */
    public static String hashPassword(String password) {
        // A fresh salt on each call makes two hashes of the same password differ; matchesHash
        // reads the salt back from the stored string.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashPassword(password, salt);
    }

    /**
     * Whether password is the one that stored was made from. A value stored before passwords were
     * hashed is still compared as plain text.
     */
    public static boolean matchesHash(String password, String stored) {
        if (!stored.startsWith(HASH_PREFIX)) {
            return stored.equals(password);
        }
        // Base64 output never contains ':', so the salt lies between the prefix and the last colon
        // of "pbkdf2:<salt>:<hash>". A prefixed value with no second colon makes lastIndexOf
        // return 6, and substring(7, 6) throws.
        String salt = stored.substring(HASH_PREFIX.length(), stored.lastIndexOf(':'));
        // Rehashes with the stored salt and compares the whole rebuilt string, so prefix, salt and
        // hash must all match.
        return hashPassword(password, Base64.decode(salt, Base64.NO_WRAP)).equals(stored);
    }

    private static String hashPassword(String password, byte[] salt) {
        try {
            // Changing the round count or the 128-bit length here makes every existing stored hash
            // stop matching.
            KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 65536, 128);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec).getEncoded();
            return HASH_PREFIX + Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked crypto errors become unchecked, so callers of hashPassword and matchesHash
            // declare nothing.
            throw new IllegalStateException(e);
        }
    }

    public static CipherWrapper wrapCipher(Key key) {
        return new CipherWrapper(key, "AES/CBC/PKCS5Padding", 16);
    }
}
