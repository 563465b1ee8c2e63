package app.files;

import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.usermanager.PasswordEncryptor;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.PropertiesUserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The FTP server's users, kept in a properties file. Unlike the stock manager, a user read back
 * carries its stored (encrypted) password, so the settings screens can show and edit it.
 */
public class UserManagerImpl extends PropertiesUserManager {

    public UserManagerImpl(PasswordEncryptor passwordEncryptor, File userDataFile, String adminName) {
        super(passwordEncryptor, userDataFile, adminName);
    }

    @Override
    public User getUserByName(String userName) {
        BaseUser user = (BaseUser) super.getUserByName(userName);
        if (user != null) {
            user.setPassword(readStoredPassword(userName));
        }
        return user;
    }

    private String readStoredPassword(String userName) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(getFile())) {
            properties.load(in);
        } catch (Exception e) {
            return null;
        }
        return properties.getProperty("ftpserver.user." + userName + '.' + ATTR_PASSWORD);
    }
}
