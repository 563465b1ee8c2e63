/*
 * Gathers the icons and texts for a task's dialog and its notification. The constructor fills
 * defaults: platform drawables for the sync, cancel and warning icons, a shared drawable id for
 * the header and alternate task bar icons, and progress, complete, canceled and failed texts from
 * string resources. Setters return the builder for chaining. Icons are kept as resource ids; the
 * dialog and task bar getters turn them into drawables through a static IconProvider shared by
 * every builder, while the cancel, sync and warning getters return the raw ids.
 */
package app.browser;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.files2.AppUtils;
import app.files2.DrawableIds;
import app.files2.StringIds;

public class NotificationBuilder {
  
  /**
   * Tells the provider where an icon will be shown, so one provider can return a different
   * drawable for each place.
   */
  public static enum IconType {
    DIALOG_ICON,
    TASK_BAR_ICON
  }
  
  public interface IconProvider {
    /**
     * Returns drawable for given icon type.
     * @param type icon type
     * @param iconId resource id
     * @return Drawable or {@code null}
     */
    Drawable provideIcon(IconType type, int iconId);
  }
  
  /**
   * dialogIcon and taskBarIcon start at 0, which their getters turn into null until an id is set.
   */
  private int dialogIcon;
  private int syncIcon;
  private int cancelIcon;
  private int warningIcon;
  private int taskBarIcon;
  private int taskBarAltIcon;
  private String dialogTitle;
  private String dialogFooter;
  
  private String notificationTitle;
  private String notificationText;
  private String notificationSubtext;
  private String notificationInfo;
  private String notificationTicker;
  private int dialogHeaderIcon;
  private final Context context;
  
  private String progressText;
  private String completeText;
  private String failedText;
  private String dialogMessage;
  private String canceledText;
  
  /**
   * Static, so the provider set by setIconProvider or installed by a constructor serves every
   * builder.
   */
  private static IconProvider iconProvider;
  
  public NotificationBuilder(Context context) {
    // The header icon and the alternate task bar icon share the same default id.
    dialogHeaderIcon = taskBarAltIcon = DrawableIds.dial_warning;
    syncIcon = android.R.drawable.stat_notify_sync;
    cancelIcon = android.R.drawable.ic_menu_close_clear_cancel;
    warningIcon = android.R.drawable.stat_sys_warning;
    this.context = context;
    // Appends " .." to the preparing string.
    progressText = context.getString(StringIds.preparing) + " ..";
    completeText = context.getString(StringIds.operation_complete);
    canceledText = context.getString(StringIds.operation_canceled);
    failedText = context.getString(StringIds.operation_failed);
    // The default provider is installed only when none is set, and it loads icons through the
    // application context.
    if (iconProvider == null) {
      // The application context is captured rather than the passed one, because the provider is
      // static and outlives this builder.
      final Context appContext = context.getApplicationContext();
      iconProvider = new IconProvider() {
        @Override
        public Drawable provideIcon(IconType type, int iconId) {
          return iconId == 0 ? null : AppUtils.getDrawableCompat(appContext, iconId);
        }
      };
    }
  }

  
  private Drawable loadDialogIcon(int id) {
    // Id 0 gives null without calling the provider; otherwise the provider is used, and
    // loadDrawable only when the provider has been set to null.
    return id == 0 ? null : iconProvider != null ? iconProvider.provideIcon(IconType.DIALOG_ICON, id) : loadDrawable(id);
  }
  
  private Drawable loadTaskBarIcon(int id) {
    return id == 0 ? null : iconProvider != null ? iconProvider.provideIcon(IconType.TASK_BAR_ICON, id) : loadDrawable(id);
  }

  /**
   * Sets the dialog, sync and task bar icons; cancel, warning, header and alternate task bar icons
   * keep their values.
   */
  public NotificationBuilder setAllIcons(int id) {
    setDialogIcon(id);
    setSyncIcon(id);
    setTaskBarIcon(id);
    return this;
  }
  public NotificationBuilder setCancelIcon(int id) {
    this.cancelIcon = id;
    return this;
  }
  public NotificationBuilder setDialogIcon(int id) {
    this.dialogIcon = id;
    return this;
  }
  public NotificationBuilder setSyncIcon(int id) {
    this.syncIcon = id;
    return this;
  }
  /**
   * Sets both the sync and cancel icons to the same id.
   */
  public NotificationBuilder setProgressIcons(int id) {
    setSyncIcon(id);
    setCancelIcon(id);
    return this;
  }
  public NotificationBuilder setDialogMessage(String text) {
    this.dialogMessage = text;
    return this;
  }
  public NotificationBuilder setNotificationText(String text) {
    this.notificationText = text;
    return this;
  }
  public NotificationBuilder setWarningIcon(int id) {
    this.warningIcon = id;
    return this;
  }
  
  /**
   * Replaces the provider for every builder; after null is passed the getters load with each
   * builder's own context until the next constructor installs the default again.
   */
  public static void setIconProvider(IconProvider iconProvider) {
    NotificationBuilder.iconProvider = iconProvider;
  }

  public NotificationBuilder setNotificationInfo(String text) {
    this.notificationInfo = text;
    return this;
  }
  public NotificationBuilder setTaskBarIcon(int id) {
    this.taskBarIcon = id;
    return this;
  }
  public NotificationBuilder setDialogFooter(String text) {
    this.dialogFooter = text;
    return this;
  }
  public NotificationBuilder setDialogTitle(String text) {
    this.dialogTitle = text;
    return this;
  }
  public NotificationBuilder setNotificationTicker(String ticker) {
    this.notificationTicker = ticker;
    return this;
  }
  public NotificationBuilder setNotificationSubtext(String text) {
    this.notificationSubtext = text;
    return this;
  }
  public NotificationBuilder setTaskBarAltIcon(int id) {
    this.taskBarAltIcon = id;
    return this;
  }
  /**
   * Sets the dialog title, notification text and subtext; notificationTitle is left unchanged.
   */
  public NotificationBuilder setAllTitles(String title) {
    setDialogTitle(title);
    setNotificationText(title);
    setNotificationSubtext(title);
    return this;
  }
  public NotificationBuilder setDialogHeaderIcon(int id) {
    this.dialogHeaderIcon = id;
    return this;
  }
  public NotificationBuilder setNotificationTitle(String title) {
    this.notificationTitle = title;
    return this;
  }
  /**
   * Loads through this builder's context, not the application context.
   */
  private Drawable loadDrawable(int id) {
    return id == 0 ? null : AppUtils.getDrawableCompat(context, id);
  }
  public String getCanceledText() {
    return canceledText;
  }
  public Context getContext() {
    return context;
  }
  public String getDialogMessage() {
    return dialogMessage;
  }
  public Drawable getDialogIcon() {
    return loadDialogIcon(dialogIcon);
  }
  public String getDialogFooter() {
    return dialogFooter;
  }
  public String getDialogTitle() {
    return dialogTitle;
  }
  public String getNotificationTitle() {
    return notificationTitle;
  }
  public Drawable getDialogHeaderIcon() {
    return loadDialogIcon(dialogHeaderIcon);
  }
  public String getFailedText() {
    return failedText;
  }
  public String getProgressText() {
    return progressText;
  }
  /**
   * Returns the raw resource id, not a drawable; the same holds for the sync and warning icons.
   */
  public int getCancelIcon() {
    return cancelIcon;
  }
  public int getSyncIcon() {
    return syncIcon;
  }
  public String getNotificationText() {
    return notificationText;
  }
  public int getWarningIcon() {
    return warningIcon;
  }
  public String getCompleteText() {
    return completeText;
  }
  public String getNotificationInfo() {
    return notificationInfo;
  }
  public Drawable getTaskBarIcon() {
    return loadTaskBarIcon(taskBarIcon);
  }
  public String getNotificationTicker() {
    return notificationTicker;
  }
  public String getNotificationSubtext() {
    return notificationSubtext;
  }
  public Drawable getTaskBarAltIcon() {
    return loadTaskBarIcon(taskBarAltIcon);
  }
  
  

}
