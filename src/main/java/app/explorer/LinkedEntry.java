/*
 * A ListItemInfo row that also carries a SettingKey, fixed at construction and returned by
 * getLink.
 */
package app.explorer;

import app.model.SettingKey;

public class LinkedEntry extends ListItemInfo {

    private final SettingKey link;

    public LinkedEntry(SettingKey link, int iconRes, String title, String description) {
        super(iconRes, title, description);
        this.link = link;
    }

    public SettingKey getLink() {
        return link;
    }
}
