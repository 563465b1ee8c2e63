/*
 * Shows the app's settings as a list and saves each change through adManager. reloadItems rebuilds
 * the shared items list from stored values, and the adapter created in onCreate displays that same
 * list. One click listener looks at each entry's SettingKey to decide what happens. Toggles flip
 * and are saved at once, folder icons update in place, and theme, language and restore ask for
 * confirmation, then restart the process. onPrepare2 strips purchase entries from the list.
 */
package app.analysis;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import com.torvazo.fsexplorer.R;

import app.common.Action;
import app.chooser.ConfigAdapter;
import app.explorer.LinkedEntry;
import app.explorer.ListItemInfo;
import app.files.AppUiHelper;
import app.files.InputDialogs;
import app.files.ViewBuilder;
import app.files2.AppUtils;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.model.AppTheme;
import app.model.FolderColor;
import app.model.LibraryType;
import app.model.SettingKey;
import app.model.SettingsScreen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ConfigFragment extends BaseExplorerFragment {

    /**
     * The list that backs the adapter. reloadItems and removeItemsOfType change it in place, so
     * the adapter sees the changes without being rebuilt.
     */
    private List items;
    private ConfigAdapter adapter;

    public ConfigFragment() {
        super();
        items = new ArrayList();
    }

    /**
     * Shows a confirmation dialog that warns the app must restart. The given action runs only from
     * the dialog's accept callback, so dismissing the dialog leaves every setting unchanged.
     */
    private void confirmAndRun(final Action action) {
        DialogUtils.showAcceptDialog(ExtendedAlertDialog.createWithMessage(getContext(), getStringResource(R.string.confirmation), getStringResource(R.string.this_operation_needs_reset_app) + "\n" + getStringResource(R.string.you_want_to_continue)), new Action.BooleanAction() {
            @Override
            public boolean execute() {
                action.execute();
                return true;
            }
        });
    }

    /**
     * Pairs of a stored language code and its display name. Row 0, "default", has no name: its
     * label comes from the device_language string resource. The LANGUAGE picker builds its choices
     * in this row order, so a chosen index maps straight back to a row.
     */
    private static final String[][] LANGUAGES = {{"default", null}, {"id", "Bahasa Indonesia"}, {"de", "Deutsch"}, {"en", "English"}, {"es", "Español"}, {"fr", "Français"}, {"it", "Italiano"}, {"lt", "Lietuvių"}, {"hu", "Magyar"}, {"nl", "Nederlands"}, {"fa", "Persian"}, {"pl", "Polski"}, {"pt", "Português"}, {"ro", "Română"}, {"sk", "Slovenčina"}, {"sv", "Svenska"}, {"vi", "Tiếng Việt"}, {"tr", "Türkçe"}, {"cs", "Čeština"}, {"el", "Ελληνικά"}, {"bg", "Български"}, {"ru", "Русский"}, {"uk", "Українська"}, {"iw", "עברית"}, {"ar", "العربية"}, {"hi", "हिंदी"}, {"ja", "日本語"}, {"ko", "한국어"}, {"zh_CN", "中文（简体）"}, {"zh_TW", "中國（傳統）"}};

    /**
     * A blank stored language falls back to the device locale's language. For example, nothing
     * stored on a German device gives "de". Locale.getLanguage returns only the language part, so
     * the fallback never matches the "zh_CN" or "zh_TW" rows.
     */
    private String getLanguageCode() {
        final String language = adManager.getAppLang();
        return AppUtils.isBlank(language) ? Locale.getDefault().getLanguage() : language;
    }

    /**
     * Finds the first row whose code matches, ignoring case. The device_language label appears
     * only when the stored code is literally "default". Choosing "default" stores null, so
     * afterwards the device's own language name is shown, for example "English". A code with no
     * matching row falls back to the unknown string.
     */
    private String getLanguageName() {
        final String language = getLanguageCode();
        String languageName = null;
        for (int i = 0; i < LANGUAGES.length; ++i) {
            if (LANGUAGES[i][0].equalsIgnoreCase(language)) {
                languageName = i == 0 ? getStringResource(R.string.device_language) : LANGUAGES[i][1];
                break;
            }
        }
        return languageName == null ? getStringResource(R.string.unknown) : languageName;
    }

    /**
     * Rebuilds every entry from the current stored values, in the order they appear on screen. It
     * needs adapter to be set already, so it cannot run before onCreate.
     */
    private void reloadItems() {
        items.clear();
        AppTheme theme = adManager.getTheme();
        items.add(new LinkedEntry(SettingKey.THEME, R.drawable.ic_theme, getStringResource(R.string.app_style), theme.getLabel(getContext())).setIcon(ViewBuilder.getThemeDrawable(getContext(), theme)));

        FolderColor folderColor = adManager.getFolderIcon();
        // setId carries the folder icon resource for the chosen colour. The FOLDER_ICON click
        // handler later replaces it the same way.
        items.add(new LinkedEntry(SettingKey.FOLDER_ICON, R.drawable.ic_folder, getStringResource(R.string.folder_icon), folderColor.getColorName(getContext())).setId(folderColor.getIconRes(true)));

        String appLanguage = getLanguageName();
        items.add(new LinkedEntry(SettingKey.LANGUAGE, R.drawable.ic_language, getStringResource(R.string.language), appLanguage));

        items.add(new LinkedEntry(SettingKey.USED_APPS, R.drawable.ic_apps, getStringResource(R.string.preferred_apps), getStringResource(R.string.preferred_apps_description)));

        boolean recentsOnlyMultimedia = adManager.isRecentOnlyMultimedia();
        // Entries built with setVisible(true) are the on/off toggles. The click handler flips only
        // visible entries before acting on them.
        items.add(new LinkedEntry(SettingKey.RECENT_ONLY_MULTIMEDIA, R.drawable.ic_recent_media, getStringResource(R.string.recent_only_multimedia), getStringResource(R.string.recent_only_multimedia_description)).setVisible(true).setChecked(recentsOnlyMultimedia));

        boolean showHiddenFiles = adManager.isExpShowHid();
        items.add(new LinkedEntry(SettingKey.EXPLORER_SHOW_HIDDEN, R.drawable.ic_hide, getStringResource(R.string.show_hidden_files), getStringResource(R.string.show_hidden_files_description)).setVisible(true).setChecked(showHiddenFiles));

        boolean showFileExtension = adManager.isExpShowExt();
        items.add(new LinkedEntry(SettingKey.EXPLORER_SHOW_EXTENSION, R.drawable.ic_label, getStringResource(R.string.show_extension), getStringResource(R.string.show_extension_description)).setVisible(true).setChecked(showFileExtension));

        boolean useLowerMenuBar = adManager.isExpUseLowerMenuBar();
        items.add(new LinkedEntry(SettingKey.EXPLORER_USE_LOWER_MENU_BAR, R.drawable.ic_lower_bar, getStringResource(R.string.use_lower_menu_bar), getStringResource(R.string.use_lower_menu_bar_description)).setVisible(true).setChecked(useLowerMenuBar));

        boolean goToDestinationWhenTaskRunning = adManager.isExpAutoGotoDestTask();
        items.add(new LinkedEntry(SettingKey.EXPLORER_AUTO_GOTO_DEST_TASK, R.drawable.ic_auto_go, getStringResource(R.string.auto_go_to_dest_task), getStringResource(R.string.auto_go_to_dest_task_description)).setVisible(true).setChecked(goToDestinationWhenTaskRunning));

        boolean selfCleaningClipboard = adManager.isTbSelfCleaningClipboard();
        items.add(new LinkedEntry(SettingKey.TASK_BAR_SELF_CLEANING_CLIPBOARD, R.drawable.ic_clear_all, getStringResource(R.string.self_cleaning_clipboard), getStringResource(R.string.self_cleaning_clipboard_description)).setVisible(true).setChecked(selfCleaningClipboard));

        boolean useRecycleBin = adManager.isEnabledRecycleBin();
        items.add(new LinkedEntry(SettingKey.ENABLE_RECYCLE_BIN, R.drawable.ic_delete, getStringResource(R.string.recycle_bin), getStringResource(R.string.recycle_bin_description)).setVisible(true).setChecked(useRecycleBin));

        boolean notificationWithTasks = adManager.isUseNotifWithTasks();
        items.add(new LinkedEntry(SettingKey.USE_NOTIFICATION_WITH_TASKS, R.drawable.ic_notifications, getStringResource(R.string.use_notification_with_tasks), getStringResource(R.string.use_notification_with_tasks_description)).setVisible(true).setChecked(notificationWithTasks));

        // RESTORE has no stored value behind it, so its summary is a fixed description.
        items.add(new LinkedEntry(SettingKey.RESTORE, R.drawable.ic_settings_restore, getStringResource(R.string.restore_settings), getStringResource(R.string.restore_app_to_original_state)));

        adapter.notifyDataSetChanged();
    }

    /**
     * Iterates over a copy so that removing from items does not break the iteration. Every element
     * is cast to LinkedEntry, so the list must hold only that type.
     */
    private void removeItemsOfType(SettingKey settingKey) {
        for (Iterator it = new ArrayList<>(items).iterator(); it.hasNext(); ) {
            ListItemInfo info = (ListItemInfo) it.next();
            if (((LinkedEntry) info).getLink() == settingKey) {
                items.remove(info);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void restartApp() {
        // Builds a fresh-task intent for the package's launch component, so the restarted activity
        // starts with a cleared back stack.
        Intent intent = Intent.makeRestartActivityTask(getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName()).getComponent());
        // Passes LibraryType.CONFIG as the view type for the relaunched activity.
        intent.putExtra("view-type", LibraryType.CONFIG);
        getContext().startActivity(intent);
        // Ends the process right after starting the new activity. Settings that need a restart,
        // such as theme and language, are then loaded from scratch.
        Runtime.getRuntime().exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before onCreateView calls reloadItems, which notifies it.
        adapter = new ConfigAdapter(getContext(), items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView v = (ListView) inflater.inflate(R.layout.fragment_config, container, false);

        v.setAdapter(adapter);
        v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final LinkedEntry item = (LinkedEntry) parent.getItemAtPosition(position);
                // The toggle flips before the switch runs, so each toggle case saves the new value
                // read from isChecked.
                if (item.isVisible())
                    item.setChecked(!item.isChecked());
                switch (item.getLink()) {
                    case THEME:
                        // The result is applied only when it differs from the current theme.
                        // Picking the same theme, or none, does nothing and skips the restart.
                        InputDialogs.showStylePicker(getContext(), adManager.getTheme(), isLoading(), new Action.Consumer<AppTheme>() {
                            @Override
                            public void accept(AppTheme theme) {
                                if (theme != null && theme != adManager.getTheme())
                                    confirmAndRun(new Action() {
                                        @Override
                                        public void execute() {
                                            // The theme is saved before restartApp ends the
                                            // process, so the relaunched app reads the new theme.
                                            adManager.setTheme(theme);
                                            adManager.commit2();
                                            restartApp();
                                        }
                                    });
                            }
                        });
                        break;
                    case FOLDER_ICON:
                        InputDialogs.showFolderIconPicker(getContext(), adManager.getFolderIcon(), new Action.Consumer<FolderColor>() {
                            @Override
                            public void accept(FolderColor folderColor) {
                                // Unlike theme, the folder icon takes effect without a restart.
                                // The existing entry's summary and icon id are updated and the
                                // list is refreshed.
                                if (folderColor != null && folderColor != adManager.getFolderIcon()) {
                                    adManager.setFolderIcon(folderColor);
                                    adManager.commit2();
                                    item.setSummary(folderColor.getColorName(getContext())).setId(folderColor.getIconRes(true));
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        break;
                    case LANGUAGE:
                        // This local list shadows the items field within this case, so the
                        // settings list itself is not touched here.
                        final List<String> items = new ArrayList<>();
                        // The loop keeps the last matching row as the preselected index. With no
                        // match the selection stays on row 0.
                        int at = 0;
                        final String languageCode = getLanguageCode();
                        for (int i = 0; i < LANGUAGES.length; ++i) {
                            items.add(i == 0 ? getStringResource(R.string.device_language) : LANGUAGES[i][1]);
                            if (LANGUAGES[i][0].equalsIgnoreCase(languageCode))
                                at = i;
                        }
                        DialogUtils.showIndexedChoiceDialogAt(ExtendedAlertDialog.create(getContext(), getStringResource(R.string.language)), items, at, true,
                                new Action.Matcher2<Integer>() {
                                    @Override
                                    public boolean test(Integer index) {
                                        final String code = LANGUAGES[index][0];
                                        confirmAndRun(new Action() {
                                            @Override
                                            public void execute() {
                                                // Picking the "default" row stores null, which makes
                                                // getLanguageCode fall back to the device locale
                                                // after the restart.
                                                adManager.setAppLang(code.equals("default") ? null : code);
                                                adManager.commit2();
                                                restartApp();
                                            }
                                        });
                                        // Returns true right after the confirmation is shown,
                                        // before the user has answered it.
                                        return true;
                                    }
                                }, null
                        );
                        break;
                    case EXPLORER_SHOW_HIDDEN:
                        // Each toggle case follows the same steps: save the flipped state, commit,
                        // then refresh the list so the checkbox redraws.
                        adManager.setExpShowHid(item.isChecked());
                        adManager.commit2();
                        adapter.notifyDataSetChanged();
                        break;
                    case EXPLORER_SHOW_EXTENSION:
                        adManager.setExpShowExt(item.isChecked());
                        adManager.commit2();
                        adapter.notifyDataSetChanged();
                        break;
                    case EXPLORER_USE_LOWER_MENU_BAR:
                        adManager.setExpUseLowerMenuBar(item.isChecked());
                        adManager.commit2();
                        adapter.notifyDataSetChanged();
                        break;
                    case EXPLORER_AUTO_GOTO_DEST_TASK:
                        adManager.setExpAutoGotoDestTask(item.isChecked());
                        adManager.commit2();
                        adapter.notifyDataSetChanged();
                        break;
                    case ENABLE_RECYCLE_BIN:
                        adManager.setEnabledRecycleBin(item.isChecked());
                        adManager.commit2();
                        adapter.notifyDataSetChanged();
                        break;
                    case TASK_BAR_SELF_CLEANING_CLIPBOARD:
                        adManager.setTbSelfCleaningClipboard(item.isChecked());
                        adManager.commit2();
                        adapter.notifyDataSetChanged();
                        break;
                    case USE_NOTIFICATION_WITH_TASKS:

                        adManager.setUseNotifWithTasks(item.isChecked());
                        adManager.commit2();
                        adapter.notifyDataSetChanged();
                        break;
                    case RESTORE:
                        confirmAndRun(new Action() {
                            @Override
                            public void execute() {
                                // Clears all stored settings, then restarts so that reloadItems
                                // shows the cleared values. No commit2 call follows clearAll here.
                                adManager.clearAll();
                                restartApp();
                            }
                        });
                        break;
                    case PURCHASE_PREMIUM:
                        // Opens a separate screen, and nothing in this fragment's list changes.
                        AppUiHelper.launchSecondaryActivity(getHostActivity(), SettingsScreen.PURCHASE_PREMIUM);
                        break;
                    case USED_APPS:
                        AppUiHelper.launchSecondaryActivity(getHostActivity(), SettingsScreen.USED_APPS);
                        break;
                    case RECENT_ONLY_MULTIMEDIA:
                        adManager.setRecentOnlyMultimedia(item.isChecked());
                        adManager.commit2();
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        // Any key without a case fails loudly, so a new entry added in reloadItems
                        // needs a matching case here.
                        throw new IllegalArgumentException("Unk. config type: " + item.getLink());
                }
            }
        });

        // In wide layout the list is forced to left-to-right, whatever the locale's direction.
        if (wideLayout)
            ViewCompat.setLayoutDirection(v, 0);
        // The list is filled only after the click listener is in place, and it is rebuilt each
        // time the view is created.
        reloadItems();
        return v;
    }

    @Override
    public void onPrepare2() {
        // Removes any purchase entries from the list and refreshes it. reloadItems never adds one,
        // so this affects only entries added elsewhere.
        removeItemsOfType(SettingKey.PURCHASE_PREMIUM);
    }

    @Override
    public void onResume() {
        // Only calls the parent class. The list is not reloaded on resume, so values changed on
        // another screen appear only when the view is recreated.
        super.onResume();
    }
}
