/*
 * Secondary settings screens, each with a string key, the fragment class that shows it and a
 * localized title. fromKey resolves a key back to a screen by exact match.
 */
package app.model;

import android.content.Context;

import com.torvazo.fsexplorer.R;

import app.settings.ConfigFragment;
import app.settings.FtpServerConfigFragment;
import app.settings.PremiumFragment;
import app.settings.UsersConfigFragment;

public enum SettingsScreen {
    FTP_SERVER_CONFIG("ftp-server-config", FtpServerConfigFragment.class),
    FTP_SERVER_CONFIG_USERS("ftp-server-config-users", UsersConfigFragment.class),
    PURCHASE_PREMIUM("purchase-premium", PremiumFragment.class),
    USED_APPS("used-apps", ConfigFragment.class);

    public final String key;
    /**
     * Raw Class, so nothing here ties it to a particular fragment type.
     */
    public final Class screenClass;

    SettingsScreen(String key, Class targetFragment) {
        this.key = key;
        this.screenClass = targetFragment;
    }

    /**
     * Returns null for an unknown key; a null key also gives null, because equals(null) is false.
     */
    public static SettingsScreen fromKey(String action) {
        for (SettingsScreen menuAction : values()) {
            if (menuAction.key.equals(action))
                return menuAction;
        }
        return null;
    }

    public String getTitle(Context context) {
        switch (this) {
            case FTP_SERVER_CONFIG:
                return context.getString(R.string.server_configuration);
            case FTP_SERVER_CONFIG_USERS:
                return context.getString(R.string.server_users);
            case PURCHASE_PREMIUM:
                return context.getString(R.string.premium_subscription);
            case USED_APPS:
                return context.getString(R.string.preferred_apps);
        }
        // Only a constant added without a title case reaches this.
        throw new IllegalArgumentException("Unk. secondary action: " + this);
    }
}
