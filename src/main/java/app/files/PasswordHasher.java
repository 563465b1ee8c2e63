/*
 * Stores FTP user passwords as reversible Base64 ciphertext made with the default cipher from
 * CryptoKeys. Checking a password decrypts the stored value and compares the plaintexts; any
 * decryption error counts as no match. encrypt and decrypt return an empty string instead of
 * throwing.
 */
package app.files;

import app.crypto.CipherWrapper;

import org.apache.ftpserver.usermanager.PasswordEncryptor;

/**
 * NOT a One Way Function, i.e. Hash
 */
public class PasswordHasher implements PasswordEncryptor {
    /**
     * One cipher is created for each instance and used for encrypting, matching and decrypting, so
     * stored values must have been made with the same default key.
     */
    private final CipherWrapper key = CryptoKeys.createDefaultCipher();

    @Override
    public boolean matches(String passwordToCheck, String encryptedPassword) {
        if (passwordToCheck == null)
            throw new NullPointerException("passwordToCheck can not be null");

        if (encryptedPassword == null)
            throw new NullPointerException("storedPassword can not be null");

        // Check password match
        String another;
        try {
            // Any failure while decoding or decrypting, such as malformed Base64, makes matches
            // return false rather than throw.
            another = CryptoKeys.decryptBase64(key, encryptedPassword);
        } catch (Exception e) {
            return false;
        }
        return passwordToCheck.equals(another);
    }

    @Override
    public String encrypt(String aPassword) {
        try {
            // Encrypt password
            return CryptoKeys.encryptToBase64(key, aPassword);
        } catch (Exception e) {
            // If encryption fails, the caller gets an empty string instead of an exception;
            // decrypt below does the same.
            return "";
        }
    }

    public String decrypt(String aPassword) {
        try {
            // Decrypt password
            return CryptoKeys.decryptBase64(key, aPassword);
        } catch (Exception e) {
            return "";
        }
    }
}
