/*
 * Holds the app's user settings as one eagerly created, process-wide object whose fields mirror
 * SharedPreferences entries. The constructor reads every entry once, and each field's initializer
 * serves as the default when its key is absent. Setters update the field at once and stage the new
 * value on one shared, lazily created Editor. Nothing reaches storage until commit2 (or clearAll)
 * commits that editor, so several setters can be batched into a single write. Getters only return
 * the cached fields and never reread storage.
 */
package app.files;

import android.content.SharedPreferences;

import com.torvazo.fsexplorer.MyApp;

import app.common.ChooserDesign;
import app.common.SortOrder;
import app.files2.AppUtils;
import app.model.AppTheme;
import app.model.FolderColor;

/**
 * Enum settings are stored as ints, using the enum's id or value, so changing those numbers breaks
 * reading of values already saved.
 */
public class AppPrefs {

  /**
   * Shared pending editor: it is created on the first setter and cleared by commit2, so all puts
   * made between two commits land in one write.
   */
  private SharedPreferences.Editor editor;
  /**
   * Store loaded once in the constructor; every read below and every editor comes from this
   * instance.
   */
  private SharedPreferences prefs;
  /**
   * Defaults to 0, so a fresh install reads 0 until setVersionCode is called and committed.
   */
  private int versionCode;
  /**
   * The initializers below run before the constructor body, so each one is the fallback passed to
   * the matching get call when the key is missing.
   */
  private AppTheme theme = AppTheme.DARK;
  private FolderColor folderIcon = FolderColor.DARK_GRAY;
  /**
   * No initializer, so it stays null when "app-lang" has never been stored.
   */
  private String appLang;
  private boolean homeRecentExp = true;
  private ChooserDesign chooserDesign = ChooserDesign.GRID;
  private SortOrder chooserOrder = SortOrder.DOWN_TIME;

  private ChooserDesign expDesign = ChooserDesign.GRID;
  private SortOrder expOrder = SortOrder.DOWN_TIME;
  private boolean expShowHid;
  private boolean expShowExt;
  private boolean expUseLowerMenuBar = true;
  private boolean expAutoGotoDestTask = true;
  private boolean tbSelfCleaningClipboard = true;
  private boolean useNotifWithTasks;
  private boolean showMsgHowToSeeHidden = true;
  private boolean showMsgOpenFileReadMode = true;
  private boolean showMsgCloseFtpServerOnExit = true;
  private boolean showMsgNotFullySupportedUnzip = true;
  private boolean showMsgHiddenPassword = true;

  /**
   * Both ints default to 0 when never stored.
   */
  private int galleryBackground;
  private int textEditorSize;
  private boolean textEditorWrap = true;
  private boolean enabledRecycleBin = true;
  private boolean recentOnlyMultimedia;
  private boolean showThumbnails = true;
  /**
   * Built during class initialization, so the first getInstance call reads the whole store
   * synchronously on the calling thread.
   */
  private static AppPrefs instance = new AppPrefs();

  /**
   * Each line passes the current field as the default, so a missing key keeps the initializer's
   * value; for example, with no "theme" key, getInt returns DARK's id and fromId maps it back to
   * DARK.
   */
  private AppPrefs() {
    prefs = AppUtils.getPreferences(MyApp.getContext());
    versionCode = prefs.getInt("version-code", versionCode);
    // fromId receives the old value as a fallback for ids it does not recognise; the fromValue
    // calls below pass no fallback.
    theme = AppTheme.fromId(prefs.getInt("theme", theme.id), theme);
    folderIcon = FolderColor.fromId(prefs.getInt("folder-icon", folderIcon.id), folderIcon);
    // getString returns the default, null, when the key is absent.
    appLang = prefs.getString("app-lang", appLang);
    homeRecentExp = prefs.getBoolean("home-recent-exp", homeRecentExp);
    chooserDesign = ChooserDesign.fromValue(prefs.getInt("chooser-design", chooserDesign.value));
    chooserOrder = SortOrder.fromValue(prefs.getInt("chooser-order", chooserOrder.value));
    expDesign = ChooserDesign.fromValue(prefs.getInt("exp-design", expDesign.value));
    expOrder = SortOrder.fromValue(prefs.getInt("exp-order", expOrder.value));
    expShowHid = prefs.getBoolean("exp-show-hid", expShowHid);
    expShowExt = prefs.getBoolean("exp-show-ext", expShowExt);
    expUseLowerMenuBar = prefs.getBoolean("exp-use-lower-menu-bar", expUseLowerMenuBar);
    expAutoGotoDestTask = prefs.getBoolean("exp-auto-goto-dest-task", expAutoGotoDestTask);
    tbSelfCleaningClipboard = prefs.getBoolean("tb-self-cleaning-clipboard", tbSelfCleaningClipboard);
    useNotifWithTasks = prefs.getBoolean("use-notif-with-tasks", useNotifWithTasks);
    showMsgHowToSeeHidden = prefs.getBoolean("show-msg-how-to-see-hidden", showMsgHowToSeeHidden);
    showMsgOpenFileReadMode = prefs.getBoolean("show-msg-open-file-read-mode", showMsgOpenFileReadMode);
    showMsgCloseFtpServerOnExit = prefs.getBoolean("show-msg-close-ftp-server-on-exit", showMsgCloseFtpServerOnExit);
    showMsgNotFullySupportedUnzip = prefs.getBoolean("show-msg-not-fully-supported-unzip", showMsgNotFullySupportedUnzip);
    showMsgHiddenPassword = prefs.getBoolean("show-msg-hidden-password", showMsgHiddenPassword);
    galleryBackground = prefs.getInt("gallery-background", galleryBackground);
    textEditorSize = prefs.getInt("text-editor-size", textEditorSize);
    textEditorWrap = prefs.getBoolean("text-editor-wrap", textEditorWrap);
    enabledRecycleBin = prefs.getBoolean("enabled-recycle-bin", enabledRecycleBin);
    recentOnlyMultimedia = prefs.getBoolean("recent-only-multimedia", recentOnlyMultimedia);
    showThumbnails = prefs.getBoolean("show-thumbnails", showThumbnails);
  }

  /**
   * Same pattern as the other setters: the in-memory value changes immediately and getters see it
   * before any commit, but the stored value changes only when commit2 runs.
   */
  public void setChooserDesign(ChooserDesign chooserDesign) {
    this.chooserDesign = chooserDesign;
    getEditor().putInt("chooser-design", chooserDesign.value);
  }

  public void setChooserOrder(SortOrder chooserOrder) {
    this.chooserOrder = chooserOrder;
    getEditor().putInt("chooser-order", chooserOrder.value);
  }

  public void setEnabledRecycleBin(boolean enabledRecycleBin) {
    this.enabledRecycleBin = enabledRecycleBin;
    getEditor().putBoolean("enabled-recycle-bin", enabledRecycleBin);
  }

  public void setExpAutoGotoDestTask(boolean expAutoGotoDestTask) {
    this.expAutoGotoDestTask = expAutoGotoDestTask;
    getEditor().putBoolean("exp-auto-goto-dest-task", expAutoGotoDestTask);
  }

  public void setExpDesign(ChooserDesign expDesign) {
    this.expDesign = expDesign;
    getEditor().putInt("exp-design", expDesign.value);
  }

  public void setExpOrder(SortOrder expOrder) {
    this.expOrder = expOrder;
    getEditor().putInt("exp-order", expOrder.value);
  }

  public void setExpShowExt(boolean expShowExt) {
    this.expShowExt = expShowExt;
    getEditor().putBoolean("exp-show-ext", expShowExt);
  }

  public void setExpShowHid(boolean expShowHid) {
    this.expShowHid = expShowHid;
    getEditor().putBoolean("exp-show-hid", expShowHid);
  }

  public void setExpUseLowerMenuBar(boolean expUseLowerMenuBar) {
    this.expUseLowerMenuBar = expUseLowerMenuBar;
    getEditor().putBoolean("exp-use-lower-menu-bar", expUseLowerMenuBar);
  }

  /**
   * Stores the enum's id, matching the fromId read in the constructor, while design and order
   * settings store value instead.
   */
  public void setFolderIcon(FolderColor folderIcon) {
    this.folderIcon = folderIcon;
    getEditor().putInt("folder-icon", folderIcon.id);
  }

  public void setGalleryBackground(int galleryBackground) {
    this.galleryBackground = galleryBackground;
    getEditor().putInt("gallery-background", galleryBackground);
  }

  public void setHomeRecentExp(boolean homeRecentExp) {
    this.homeRecentExp = homeRecentExp;
    getEditor().putBoolean("home-recent-exp", homeRecentExp);
  }

  /**
   * A null language is staged as a null string; SharedPreferences treats that put as removing the
   * key, so the next load yields null again.
   */
  public void setAppLang(String appLang) {
    this.appLang = appLang;
    getEditor().putString("app-lang", appLang);
  }

  public void setRecentOnlyMultimedia(boolean recentOnlyMultimedia) {
    this.recentOnlyMultimedia = recentOnlyMultimedia;
    getEditor().putBoolean("recent-only-multimedia", recentOnlyMultimedia);
  }

  public void setShowMsgCloseFtpServerOnExit(boolean showMsgCloseFtpServerOnExit) {
    this.showMsgCloseFtpServerOnExit = showMsgCloseFtpServerOnExit;
    getEditor().putBoolean("show-msg-close-ftp-server-on-exit", showMsgCloseFtpServerOnExit);
  }

  public void setShowMsgHiddenPassword(boolean showMsgHiddenPassword) {
    this.showMsgHiddenPassword = showMsgHiddenPassword;
    getEditor().putBoolean("show-msg-hidden-password", showMsgHiddenPassword);
  }

  public void setShowMsgHowToSeeHidden(boolean showMsgHowToSeeHidden) {
    this.showMsgHowToSeeHidden = showMsgHowToSeeHidden;
    getEditor().putBoolean("show-msg-how-to-see-hidden", showMsgHowToSeeHidden);
  }

  public void setShowMsgNotFullySupportedUnzip(boolean showMsgNotFullySupportedUnzip) {
    this.showMsgNotFullySupportedUnzip = showMsgNotFullySupportedUnzip;
    getEditor().putBoolean("show-msg-not-fully-supported-unzip", showMsgNotFullySupportedUnzip);
  }

  public void setShowMsgOpenFileReadMode(boolean showMsgOpenFileReadMode) {
    this.showMsgOpenFileReadMode = showMsgOpenFileReadMode;
    getEditor().putBoolean("show-msg-open-file-read-mode", showMsgOpenFileReadMode);
  }

  public void setTbSelfCleaningClipboard(boolean tbSelfCleaningClipboard) {
    this.tbSelfCleaningClipboard = tbSelfCleaningClipboard;
    getEditor().putBoolean("tb-self-cleaning-clipboard", tbSelfCleaningClipboard);
  }

  public void setTextEditorSize(int textEditorSize) {
    this.textEditorSize = textEditorSize;
    getEditor().putInt("text-editor-size", textEditorSize);
  }

  public void setTextEditorWrap(boolean textEditorWrap) {
    this.textEditorWrap = textEditorWrap;
    getEditor().putBoolean("text-editor-wrap", textEditorWrap);
  }

  public void setTheme(AppTheme theme) {
    this.theme = theme;
    getEditor().putInt("theme", theme.id);
  }

  /**
   * Commits a clear through the shared editor, which removes stored entries; the cached fields of
   * this object keep their current values.
   */
  public void clearAll() {
    getEditor().clear().commit();
    // After this, getInstance returns null, because nothing recreates the instance.
    instance = null;
  }

  public void setUseNotifWithTasks(boolean useNotifWithTasks) {
    this.useNotifWithTasks = useNotifWithTasks;
    getEditor().putBoolean("use-notif-with-tasks", useNotifWithTasks);
  }

  /**
   * Commits synchronously on the calling thread and writes every value staged since the last
   * commit.
   */
  public void commit2() {
    getEditor().commit();
    // Dropping the editor makes the next setter open a fresh one instead of reusing the committed
    // editor.
    editor = null;
  }

  public void setVersionCode(int versionCode) {
    this.versionCode = versionCode;
    getEditor().putInt("version-code", versionCode);
  }

  /**
   * Public, so callers can stage extra keys on the same editor, and commit2 writes them with the
   * rest.
   */
  public SharedPreferences.Editor getEditor() {
    if (editor == null) editor = prefs.edit();
    return editor;
  }

  public static AppPrefs getInstance() {
    return instance;
  }

  public boolean isTbSelfCleaningClipboard() {
    return tbSelfCleaningClipboard;
  }

  public boolean isTextEditorWrap() {
    return textEditorWrap;
  }

  public boolean isUseNotifWithTasks() {
    return useNotifWithTasks;
  }

  public ChooserDesign getChooserDesign() {
    return chooserDesign;
  }

  public SortOrder getChooserOrder() {
    return chooserOrder;
  }

  public ChooserDesign getExpDesign() {
    return expDesign;
  }

  public SortOrder getExpOrder() {
    return expOrder;
  }

  public FolderColor getFolderIcon() {
    return folderIcon;
  }

  public int getGalleryBackground() {
    return galleryBackground;
  }

  public String getAppLang() {
    return appLang;
  }

  public int getTextEditorSize() {
    return textEditorSize;
  }

  public AppTheme getTheme() {
    return theme;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public boolean isEnabledRecycleBin() {
    return enabledRecycleBin;
  }

  public boolean isExpAutoGotoDestTask() {
    return expAutoGotoDestTask;
  }

  public boolean isExpShowExt() {
    return expShowExt;
  }

  public boolean isExpShowHid() {
    return expShowHid;
  }

  public boolean isExpUseLowerMenuBar() {
    return expUseLowerMenuBar;
  }

  public boolean isHomeRecentExp() {
    return homeRecentExp;
  }

  public boolean isRecentOnlyMultimedia() {
    return recentOnlyMultimedia;
  }

  public boolean isShowMsgCloseFtpServerOnExit() {
    return showMsgCloseFtpServerOnExit;
  }

  public boolean isShowMsgHiddenPassword() {
    return showMsgHiddenPassword;
  }

  public boolean isShowMsgHowToSeeHidden() {
    return showMsgHowToSeeHidden;
  }

  public boolean isShowMsgNotFullySupportedUnzip() {
    return showMsgNotFullySupportedUnzip;
  }

  public boolean isShowMsgOpenFileReadMode() {
    return showMsgOpenFileReadMode;
  }

  public boolean isShowThumbnails() {
    return showThumbnails;
  }
}
