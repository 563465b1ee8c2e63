/*
 * Names the app's settings, from theme, language and explorer options to recycle bin, restore and
 * premium purchase.
 */
package app.model;

public enum SettingKey {

    THEME,
    FOLDER_ICON,
    LANGUAGE,
    EXPLORER_SHOW_HIDDEN,
    EXPLORER_SHOW_EXTENSION,
    EXPLORER_USE_LOWER_MENU_BAR,
    EXPLORER_AUTO_GOTO_DEST_TASK,
    ENABLE_RECYCLE_BIN,
    TASK_BAR_SELF_CLEANING_CLIPBOARD,
    USE_NOTIFICATION_WITH_TASKS,
    RESTORE,
    PURCHASE_PREMIUM,
    USED_APPS,
    RECENT_ONLY_MULTIMEDIA,
    ;

}
