/*
 * Lists files flagged hidden behind a password whose hash is kept in settings under
 * HIDDEN_PASSWORD. loadContent shows the list at once while a recent unlock time is recorded, and
 * otherwise asks for the password first. Because that time is static, one unlock covers every
 * instance until resetSession clears it or it ages out. The action menu adds a password-change
 * entry, and each hidden item gets a fixed set of six actions.
 */
package app.browse;

import android.graphics.drawable.Drawable;

import app.common.Action;

import com.torvazo.fsexplorer.R;

import app.explorer.HiddenFilesFolder;

import app.model.EntryFlag;
import app.model.PreferenceKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.files.AppUiHelper;
import app.files.CryptoKeys;
import app.files.InputDialogs;

import app.browser.BrowsableItem;
import app.browser.ConfigValue;
import app.browser.ItemGroup;
import app.browser.MenuEntry;

import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;

public class HiddenFilesFragment extends BaseListFragment {

    /**
     * Shared by all instances; null means locked. It is set after a successful verification, after
     * a password change, and after ensureHiddenPassword succeeds.
     */
    private static Date lastUnlockTime;
    private String[] highlightedNames;

    /**
     * With no stored hash, it goes straight to choosing a new password and reports TRUE. Otherwise
     * the entered current password must match the stored hash first, and a successful change
     * reports FALSE. The menu handler uses this flag to choose between the session notice and a
     * plain completion message.
     */
    private void changePassword(final Action.Consumer callback) {
        final String password = settings.getConfig(PreferenceKey.HIDDEN_PASSWORD.value).getString(null);
        if (password == null) {
            promptNewPassword(new Action() {
                @Override
                public void execute() {
                    callback.accept(Boolean.TRUE);
                }
            });
            return;
        }
        InputDialogs.showConfirmedPrompt(getContext(), getStringResource(R.string.edit_password), getStringResource(R.string.enter_current_password), new Action.Matcher2() {
            boolean checkPassword(String input) {
                // A wrong entry shows a message and returns false to the dialog. The new-password
                // prompt opens only after a match.
                if (!CryptoKeys.matchesHash(input, password)) {
                    showMessage(getStringResource(R.string.invalid_password));
                    return false;
                }
                promptNewPassword(new Action() {
                    @Override
                    public void execute() {
                        callback.accept(Boolean.FALSE);
                    }
                });
                return true;
            }

            @Override
            public boolean test(Object s) {
                return checkPassword((String) s);
            }
        }, null);
    }

    /**
     * Stores only the hash of the entered password, replacing any earlier one, then runs the
     * optional callback. Every input is accepted.
     */
    private void promptNewPassword(final Action callback) {
        InputDialogs.showNewPassword(getContext(), getStringResource(R.string.new_password), null, 0, true, new Action.Matcher2() {
            @Override
            public boolean test(Object s) {
                return checkPassword((String) s);
            }

            boolean checkPassword(final String password) {
                settings.saveConfig(new ConfigValue(PreferenceKey.HIDDEN_PASSWORD.value, CryptoKeys.hashPassword(password)));
                if (callback != null) {
                    callback.execute();
                }
                return Boolean.TRUE;
            }
        }, null);
    }

    private void showHiddenFiles() {
        // Highlights come from the entry arguments so that the revealed items can be marked.
        highlightedNames = getEntryArgs().getStringArray("explorer-highlight");

        HiddenFilesFolder uri = new HiddenFilesFolder(this, EntryFlag.HIDDEN);
        revealFile(uri, highlightedNames);
        // The fileLoader password check runs only when the folder has entries. On success it
        // refreshes the unlock time and shows the session notice.
        if (uri.getCount() > 0) {
            fileLoader.ensureHiddenPassword(new Action() {
                @Override
                public void execute() {
                    lastUnlockTime = new Date();
                    showSessionInfo();
                }
            });
        }
    }

    private void showSessionInfo() {
        DialogUtils.showSimplePlainDialog(ExtendedAlertDialog.createWithMessage(getContext(), getStringResource(R.string.info), getStringResource(R.string.hidden_password_session_duration)));
    }

    /**
     * Forces the next loadContent in any instance to ask for the password again.
     */
    public static void resetSession() {
        lastUnlockTime = null;
    }

    private void verifyPassword(final Action.Consumer callback, Action cancelAction) {
        // With no password stored, the callback gets null. loadContent then stores a null unlock
        // time, so every load passes through this check again. With a stored hash, a matching
        // entry passes the current time, and cancelling runs cancelAction.
        final String password = settings.getConfig(PreferenceKey.HIDDEN_PASSWORD.value).getString(null);
        if (password == null) {
            callback.accept(null);
        } else {
            InputDialogs.showConfirmedPrompt(getContext(), getStringResource(R.string.password), getStringResource(R.string.once_entered_hidden_password_session_duration), new Action.Matcher2() {
                @Override
                public boolean test(Object s) {
                    return checkPassword((String) s);
                }

                boolean checkPassword(String input) {
                    if (!CryptoKeys.matchesHash(input, password)) {
                        showMessage(getStringResource(R.string.invalid_password));
                        return false;
                    }
                    callback.accept(new Date());
                    return true;
                }
            }, cancelAction);
        }
    }

    @Override
    protected ItemGroup createActionMenu() {
        // Keeps the base entries and appends the password-change entry last.
        ItemGroup actionMenu = super.createActionMenu();
        Drawable drawable = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_key);
        actionMenu.getChildren().add(new MenuEntry(drawable, getStringResource(R.string.edit_password), new Action() {
            @Override
            public void execute() {
                changePassword(new Action.Consumer() {
                    @Override
                    public void accept(Object value) {
                        onResult((Boolean) value);
                    }

                    void onResult(Boolean resetSession) {
                        // A password change counts as an unlock in both cases.
                        lastUnlockTime = new Date();
                        if (resetSession) {
                            showSessionInfo();
                        } else {
                            showMessage(getStringResource(R.string.operation_complete));
                        }
                    }
                });
            }
        }));
        return actionMenu;
    }

    @Override
    protected List toItemList(BrowsableItem... files) {
        // Replaces the base item actions with this fixed order: open, copy, share, make visible,
        // remove, details.
        List groupedFiles = new ArrayList();
        groupedFiles.add(fileLoader.openAction(files));
        groupedFiles.add(fileLoader.copyAction(files));
        groupedFiles.add(fileLoader.shareAction(files));
        groupedFiles.add(fileLoader.makeVisibleAction(files));
        groupedFiles.add(fileLoader.removeAction(files));
        groupedFiles.add(fileLoader.detailsAction(files));
        return groupedFiles;
    }

    @Override
    protected void loadContent(boolean refreshFiles) {
        // An entered password stays valid for 30 minutes
        if (lastUnlockTime != null && new Date().getTime() - lastUnlockTime.getTime() < 30 * 60 * 1000) {
            // Example: an unlock 29 minutes ago gives 1,740,000 ms, which is below 1,800,000, so
            // the list shows at once. At 30 minutes, or with no unlock recorded, the password is
            // asked for.
            showHiddenFiles();
        } else {
            // Cancelling the prompt calls canGoBack instead of showing the list.
            verifyPassword(new Action.Consumer() {
                @Override
                public void accept(Object value) {
                    onResult((Date) value);
                }

                void onResult(Date time) {
                    lastUnlockTime = time;
                    showHiddenFiles();
                }
            }, new Action() {
                @Override
                public void execute() {
                    canGoBack();
                }
            });
        }
    }

}
