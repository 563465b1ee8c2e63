package app.files;

/**
 * NOT a One Way Function, i.e. Hash
 */
public class PasswordHasher implements r6.c_2 {
    private final u6.a_2 key = CryptoKeys.createDefaultCipher();

    @Override
    public boolean b(String passwordToCheck, String encryptedPassword) {
        if (passwordToCheck == null)
            throw new NullPointerException("passwordToCheck can not be null");

        if (encryptedPassword == null)
            throw new NullPointerException("storedPassword can not be null");

        // Check password match
        String another = decrypt(encryptedPassword);
        return passwordToCheck.equals(another);
    }

    @Override
    public String a(String aPassword) {
        try {
            // Encrypt password
            return CryptoKeys.encryptToBase64(key, aPassword);
        } catch (Exception e) {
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
