/*
 * Computes an upper-case hex digest of a file's contents with the named MessageDigest algorithm,
 * reading 2048 bytes at a time. Returns null on any error or when cancelled.
 */
package app.files;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import app.browser.ToggleState;
import app.files2.StorageFile;
import app.files2.StreamUtils;

public abstract class FileHashes {

    public static String hashFile(StorageFile file, String algorithm, ToggleState toggle) {
        InputStream stream = null;
        String ret = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            stream = file.openStream();
            byte[] buff = new byte[2048];
            int bytes;
            while ((bytes = stream.read(buff)) != -1) {
                // Polled before each chunk is hashed; once enabled, the hash is abandoned with
                // null, and finally still closes the stream.
                if (toggle != null && toggle.isEnabled()) {
                    return null;
                }
                messageDigest.update(buff, 0, bytes);
            }
            ret = toHex(messageDigest.digest());

        } catch (Exception e) {
            // any failure yields no hash
        } finally {
            StreamUtils.closeQuietly(stream);
        }
        return ret;
    }

    //with leading zero
    public static String toHex(byte[] digest) {
        BigInteger bigint = new BigInteger(1, digest);
        // Width is two digits per byte, so leading zero bytes survive: {0x00, 0x0A} prints as
        // 000A.
        return String.format("%0" + (digest.length << 1) + "X", bigint);
    }
}
