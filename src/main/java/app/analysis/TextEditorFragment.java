/*
 * Shows one text file in an editor pane that starts read-only, lets the user switch to editing,
 * and saves the text back in a chosen character encoding. A path from the entry arguments goes
 * through openPath and loadFile to a worker thread that reads the file in chunks and hands each
 * chunk to the UI thread through messenger. savedText holds the last loaded or saved content, so
 * hasUnsavedChanges can prompt before reloading, re-encoding or leaving. Saving reads the text on
 * the UI thread, writes it on a worker thread and records the file in a ten-entry recent list. A
 * search dialog builds a literal or regex Pattern and collects SearchMatch ranges, and header
 * buttons step through them, while the editable, busy and wrap states decide which menu items are
 * shown, enabled or highlighted.
 */
package app.analysis;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.comps.LineNumberedEditText;

import app.explorer.ActionEntry;
import app.explorer.DisplayState;
import app.explorer.RecentItem;
import app.explorer.SearchMatch;

import app.model.BufferConfig;
import app.model.EntryFlag;
import app.model.LibraryType;
import app.model.NavAction;
import app.model.Toggleable;

import app.common.Action;

import app.database.FileReferenceDao;

import app.files.TextEncodings;
import app.files.TextHistory;
import app.files.ViewBuilder;
import app.files.StoragePaths;
import app.files.InputDialogs;
import app.files.AppUiHelper;
import app.files.FileDialogs;
import app.files.ChooserActions;

import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.DropDownPopups;
import app.files2.ExtendedAlertDialog;
import app.files2.FileActions;
import app.files2.FileUtils;
import app.files2.MediaStoreUtils;
import app.files2.Signal;
import app.files2.StorageFile;
import app.files2.StorageUtils;
import app.files2.StreamUtils;

import app.browser.ItemGroup;
import app.browser.ListEntry;
import app.browser.MenuEntry;
import app.browser.MenuItem;
import app.browser.ToggleState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TextEditorFragment extends BaseExplorerFragment implements Toggleable {

    private static final String TAG = "j2.o";

    /**
     * Search dialog state reused as flags: name is the query, readable means case-sensitive,
     * executable means regex, hidden adds MULTILINE in regex mode, and writable asks for whole
     * words in plain mode.
     */
    private final DisplayState searchOptions = new DisplayState();
    /**
     * Ranges found by the last search, in text order; empty when no search is active.
     */
    private final List<SearchMatch> searchMatches = new ArrayList<>();
    /**
     * Position in searchMatches of the selected match; -1 when no search is active, and set to 0
     * when a new result list is shown.
     */
    private int matchIndex = -1;
    /**
     * Set in onDestroy; the reading thread checks it before starting and before each chunk, so it
     * stops feeding a destroyed view.
     */
    private final ToggleState cancelState = new ToggleState();
    private StorageFile file;
    /**
     * Normalized form of file, used for the temp/bin location check and the read-only check; it is
     * null exactly when file is null, for an unnamed new document.
     */
    private StorageFile originalFile;
    private LineNumberedEditText editText;
    private ScrollView scrollView;
    private HorizontalScrollView horizontalScrollView;
    /**
     * Listener the view was created with, kept so setEditable can restore typing after clearing
     * the listener for read-only mode.
     */
    private KeyListener defaultKeyListener;
    private boolean editable;
    /**
     * Text as last loaded or saved, compared with the editor to detect unsaved changes; null while
     * a load is in progress, empty for a new document.
     */
    private String savedText;
    /**
     * True while a read or write thread runs; it disables most More-menu entries and changes the
     * header and the wrap icon.
     */
    private boolean busy;
    /**
     * Charset name used for both reading and writing; loadFile resets it to UTF-8, and readFile
     * falls back to the platform default only when it is null.
     */
    private String encoding;
    /**
     * Undo/redo stack bound to editText, capped at 100 steps in onCreateView and cleared whenever
     * a file finishes loading.
     */
    private TextHistory history;

    /**
     * Applies the stored text size and wrap mode, then opens the path from the entry arguments; a
     * stored size of 0 or less keeps the layout's size, and a null path opens an empty new
     * document.
     */
    private void applySettings() {
        int textSize = adManager.getTextEditorSize();
        boolean wrapEnabled = adManager.isTextEditorWrap();

        if (textSize > 0) {
            editText.setTextSize(textSize);
        }

        setWrapText(wrapEnabled);

        Bundle args = getEntryArgs();
        String filePath = args.getString("file-path");
        openPath(filePath);
    }

    /**
     * Resets encoding, text, baseline, undo history and search before opening. savedText is null
     * during the load, so no unsaved-changes prompt can compare against partial text. Without a
     * path the editor becomes an empty, editable new document with an empty baseline.
     */
    private void loadFile(String path) {
        encoding = "UTF-8";
        editText.setText("");
        savedText = null;
        history.clear();
        setFilePath(path);
        endSearch();
        if (hasFile()) {
            openFileAsync();
        } else {
            clearFile();
            setEditable(true);
        }
    }

    // Appends the text chunk by chunk on the UI thread, waiting until each chunk has been applied.
    private void readStream(Reader reader) throws IOException, InterruptedException {
        // Clears the editor on the UI thread first and waits, so no chunk is appended to the
        // previous document's text.
        Signal completionSignal = new Signal(true);
        messenger.post(new Runnable() {
            @Override
            public void run() {
                editText.setText("");
                completionSignal.signal();
            }
        });
        completionSignal.await();

        StringBuilder textBuilder = new StringBuilder();
        char[] buffer = new char[2 * 1024];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            // A cancelled read returns here before the baseline is recorded, leaving savedText
            // null.
            if (cancelState.isEnabled()) {
                return;
            }
            textBuilder.append(buffer, 0, count);
            // Copies the chunk into its own String before the builder is reset, so the posted
            // runnable keeps this chunk after the next read.
            String text = textBuilder.toString();
            textBuilder.setLength(0);
            messenger.post(new Runnable() {
                @Override
                public void run() {
                    editText.append(text);
                    // Puts the caret back at the start after each append.
                    editText.setSelection(0);
                    completionSignal.signal();
                }
            });
            completionSignal.await();
        }

        // Runs after the last chunk has been applied, because the loop waited for it; the baseline
        // is then the full loaded text, and clearing history makes the load itself not undoable.
        editText.post(new Runnable() {
            @Override
            public void run() {
                savedText = getEditorText();
                history.clear();
            }
        });
    }

    /**
     * Opens the current file if it exists and is readable, otherwise falls back to an empty new
     * document. The view is made read-only and busy before the worker starts, and readFile ends
     * the busy state again. The file goes into the recent list only when readFileSafely reports
     * success.
     */
    private void openFileAsync() {
        if (!FileActions.checkExists(getContext(), file)) {
            clearFile();
            return;
        }

        if (!FileActions.checkReadable(getContext(), file)) {
            clearFile();
            return;
        }

        setEditable(false);
        setBusy(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (cancelState.isEnabled()) {
                    return;
                }
                if (!readFileSafely()) {
                    return;
                }
                addToRecent();
            }
        }).start();
    }

    /**
     * Runs on the worker thread. On success, cancel or failure alike, the finally block closes the
     * reader and posts the end of the busy state, with focus and caret at the start.
     */
    private void readFile() throws IOException, InterruptedException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(encoding != null ? new InputStreamReader(file.openInputStream(), encoding) : new InputStreamReader(file.openInputStream()));
            readStream(reader);
        } finally {
            StreamUtils.closeQuietly(reader);
            messenger.post(new Runnable() {
                @Override
                public void run() {
                    setBusy(false);
                    editText.requestFocus();
                    editText.setSelection(0);
                }
            });
        }
    }

    /**
     * Restores the last loaded or saved text and returns to read-only mode; used by the 'No'
     * answer of the save prompt.
     */
    private void revertText() {
        editText.setText(savedText);
        setEditable(false);
    }

    /**
     * Asks whether to save pending edits before replacing the document; both 'Yes' (after saving)
     * and 'No' (after reverting) then load the new path.
     */
    private void openPath(final String path) {
        if (hasUnsavedChanges()) {
            confirmThenRun(new Action() {
                @Override
                public void execute() {
                    loadFile(path);
                }
            }, false);
        } else {
            loadFile(path);
        }
    }

    /**
     * Writes to the current file only when it is writable. The text is read on the UI thread
     * before the worker starts; the worker writes it in the current encoding, registers the file
     * with the media store, records it as recent and moves the baseline. The callback runs on the
     * UI thread only after a successful write; on IOException a toast is shown instead. The editor
     * stays read-only afterwards.
     */
    private void saveFile(final Action callback) {
        if (!FileActions.checkWritable(getContext(), file)) {
            return;
        }
        setEditable(false);
        setBusy(true);
        final String text = getEditorText();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.writeText(file, text, encoding);
                    MediaStoreUtils.insertFileMedia(getContext().getContentResolver(), file);
                    MediaStoreUtils.scanFiles(getContext(), file);
                    addToRecent();
                    savedText = text;
                    messenger.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(getStringResource(R.string.file_saved_successfully));
                            if (callback != null) {
                                callback.execute();
                            }
                        }
                    });
                } catch (IOException e) {
                    messenger.showLongToast(getStringResource(R.string.unable_write_file));
                } finally {
                    // Busy ends whether or not the write succeeded.
                    messenger.post(new Runnable() {
                        @Override
                        public void run() {
                            setBusy(false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Picks the save route: an existing file is overwritten, a file that vanished from disk goes
     * through Save-as with its old name and folder as defaults, and an unnamed document defaults
     * to the localized new-file name plus .txt in the selected storage.
     */
    private void save(Action callback) {
        if (hasFile()) {
            if (file.exists()) {
                saveFile(callback);
            } else {
                saveAs(file, callback);
            }
        } else {
            saveAs(new StorageFile(StorageUtils.getSelectedStorage(), getStringResource(R.string.new_file) + ".txt"), callback);
        }
    }

    /**
     * Shows a name-and-folder dialog prefilled from a unique variant of defaultFile; the first
     * callback opens a folder picker, and the second validates the entered values.
     */
    private void saveAs(StorageFile defaultFile, final Action callback) {
        StorageFile targetFile = FileUtils.withUniqueName(defaultFile);
        String fileName = targetFile.getName();
        String filePath = targetFile.getParent();
        InputDialogs.showDefaultNamePath(getContext(), getStringResource(R.string.save_file_as), fileName, filePath,
                new Action.BiConsumer() {
                    @Override
                    public void accept(Object name, Object path) {
                        // The first argument is passed to the folder picker as its starting path
                        // and the second as the consumer of the picked folder.
                        askSaveTarget((String) name, (Action.Consumer) path);
                    }

                    public void askSaveTarget(String defaultPath, Action.Consumer onPath) {
                        pickerHelper.pickFolder(getStringResource(R.string.save_file_as), defaultPath, onPath);
                    }
                },
                new Action.BiPredicate() {
                    @Override
                    public boolean test(Object a1, Object a2) {
                        return validateSaveAs((String) a1, (String) a2);
                    }

                    // Checks in order: a non-blank name, no illegal characters, an existing
                    // folder, write access, no file of that name, and that an empty file can be
                    // created. Each failure shows a message, or the check's own dialog, and
                    // returns false. On success the editor switches to the new path and writes the
                    // text, passing the save callback on.
                    public boolean validateSaveAs(String fileName, String filePath) {
                        if (AppUtils.isBlank(fileName)) {
                            showMessage(getStringResource(R.string.invalid_name));
                            return false;
                        }

                        if (!FileUtils.isValidFileName(fileName)) {
                            showMessage(getStringResource(R.string.invalid_file_name_avoids_these_chars) + ":\n\t " + FileUtils.illegalCharsText());
                            return false;
                        }

                        StorageFile parent = FileUtils.existingDir(filePath);
                        if (parent == null) {
                            showMessage(getStringResource(R.string.invalid_path));
                            return false;
                        }

                        if (!FileActions.checkWritable(getContext(), parent)) {
                            return false;
                        }

                        // Uses the resolved folder's absolute path rather than the typed text.
                        filePath = parent.getAbsolutePath();
                        StorageFile saveFile = new StorageFile(filePath, fileName);

                        if (!FileActions.checkNotExisting(getContext(), saveFile)) {
                            return false;
                        }

                        if (!FileUtils.createFile(saveFile)) {
                            showMessage(getStringResource(R.string.unable_create_file) + ":\n" + saveFile);
                            return false;
                        }

                        setFilePath(saveFile.getAbsolutePath());
                        saveFile(callback);
                        return true;
                    }
                }
                );

    }

    /**
     * Keeps at most 10 recent editor files: an entry that already exists only gets a new date, and
     * a new one first evicts the oldest when 10 or more are stored. Example: with 10 stored,
     * opening an 11th file deletes the oldest and inserts the new one, leaving 10. Called from the
     * read and write worker threads.
     */
    private void addToRecent() {
        EntryFlag category = EntryFlag.TEXT_EDITOR_RECENT;
        RecentItem newItem = new RecentItem(category, file.getAbsolutePath(), new Date(), null);
        if (FileReferenceDao.getInstance().exists(newItem)) {
            FileReferenceDao.getInstance().updateDate(newItem);
        } else {
            int maxCount = 10;
            if (FileReferenceDao.getInstance().count2(category) >= maxCount) {
                FileReferenceDao.getInstance().deleteOldest(category);
            }
            FileReferenceDao.getInstance().insert(newItem);
        }
    }

    /**
     * Moves delta steps from matchIndex and selects that range in the editor. It enables previous
     * (7) and next (8) only where a neighbouring match exists, and shows the 1-based position in
     * the header. Example: with 12 matches, index 2 gives '3 / 12'. From one million matches the
     * total shows as an infinity sign, and from the millionth position on only the sign is shown.
     * An index out of range changes nothing visible.
     */
    private void showMatch(int delta) {
        int index = matchIndex + delta;
        if (index >= 0 && index < searchMatches.size()) {
            SearchMatch match = searchMatches.get(index);
            editText.requestFocus();
            editText.setSelection(match.getStart(), match.getEnd());
            setItemEnabled(7, index > 0);
            setItemEnabled(8, index < searchMatches.size() - 1);
            int position = index + 1;
            if (searchMatches.size() < 1000000) {
                setHeaderText(position + " / " + searchMatches.size());
            } else if (position < 1000000) {
                setHeaderText(position + " / \u221E");
            } else {
                setHeaderText("\u221E");
            }
            matchIndex = index;
        } else {
            new StringBuilder().append("Search index out of bound: ").append(index);
        }
    }

    /**
     * Shows Save (3) only while editing and Edit (2) only while read-only.
     */
    private void updateMenuItems() {
        setItemVisible(3, editable);
        setItemVisible(2, !editable);
    }

    /**
     * Removing the key listener blocks typing while the text stays selectable. The background is
     * an opaque theme colour while editing and transparent while viewing, and menu visibility
     * follows the new state.
     */
    private void setEditable(boolean editable) {
        this.editable = editable;
        editText.setKeyListener(editable ? defaultKeyListener : null);
        editText.setTextIsSelectable(true);
        if (editable) {
            ViewBuilder.enableEditing(editText);
            editText.setBackgroundColor(getAppResources().getColor(darkTheme ? R.color.translucent_black_75 : R.color.white));
        } else {
            ViewBuilder.disableEditing(getHostActivity(), editText);
            editText.setBackgroundColor(getAppResources().getColor(R.color.transparent));
        }
        updateMenuItems();
    }

    /**
     * Keeps file and originalFile in step: both are set from the path, or both are null for a new
     * document; the subtitle follows.
     */
    private void setFilePath(String path) {
        if (path != null) {
            file = new StorageFile(path);
            originalFile = FileUtils.normalizePath(file);
        } else {
            originalFile = null;
            file = null;
        }

        updateTitle();
    }

    /**
     * May be reached from the worker threads through clearFile, so the subtitle is changed
     * directly only on the main looper and is posted otherwise.
     */
    private void updateTitle() {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (hasFile()) {
                    setSubtitle(file.getAbsolutePath());
                } else {
                    setSubtitle(getStringResource(R.string.new_file));
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            messenger.post(action);
        }
    }

    /**
     * Turns the editor into an unnamed document whose baseline is empty, so any typed text counts
     * as unsaved.
     */
    private void clearFile() {
        setFilePath(null);
        savedText = "";
    }

    /**
     * The busy flag drives the header visibility and the selected state of the edit and wrap
     * items.
     */
    private void setBusy(boolean busy) {
        this.busy = busy;
        setHeaderVisible(busy);
        updateSaveMenu();
        updateWrapMenu();
    }

    /**
     * Highlights the wrap icon (item 6) only when wrapping is on and no read or write is running,
     * and marks the item selected only while idle. Does nothing if the icon view does not exist
     * yet.
     */
    private void updateWrapIcon(boolean wrap) {
        final ImageView view = findImageView(6);
        if (view == null) {
            return;
        }
        if (wrap && !busy) {
            view.setImageDrawable(AppUiHelper.getHighlightedDrawable(getContext(), R.drawable.ic_wrap_text));
        } else {
            view.setImageDrawable(AppUiHelper.getHeaderIconDrawable(getContext(), R.drawable.ic_wrap_text));
        }
        setItemSelected(6, !busy);
    }

    /**
     * The horizontal scroller having no parent means the editor sits directly in the vertical
     * scroller, which is the wrapped state. Views move only when the state changes: wrapping takes
     * the horizontal scroller out so lines wrap to the view width, and unwrapping puts the editor
     * back inside it so long lines scroll sideways. Example: wrap true while the scroller is
     * attached gives true != false, so the editor is moved up.
     */
    private void setWrapText(boolean wrap) {
        if (wrap != (horizontalScrollView.getParent() == null)) {
            if (wrap) {
                horizontalScrollView.removeView(editText);
                scrollView.removeView(horizontalScrollView);
                scrollView.addView(editText);
            } else {
                scrollView.removeView(editText);
                scrollView.addView(horizontalScrollView);
                horizontalScrollView.addView(editText);
            }
            editText.requestFocus();
            editText.setSelection(0);
        }
        updateWrapIcon(wrap);
    }

    /**
     * Replaces the header items with previous (7), next (8) and cancel. showMatch(0) then
     * reselects matchIndex, which startSearchNavigation sets to 0 for a fresh search and which
     * onFirstShow keeps when the menu is rebuilt.
     */
    private void showSearchNavigation() {
        List menu = new ArrayList<>();
        menu.add(new ActionEntry(7, getStringResource(R.string.previous), R.drawable.ic_keyboard_arrow_left, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                selectPreviousMatch();
            }
        }));
        menu.add(new ActionEntry(8, getStringResource(R.string.next), R.drawable.ic_keyboard_arrow_right, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                selectNextMatch();
            }
        }));
        menu.add(new MenuItem(getStringResource(R.string.cancel), R.drawable.ic_close, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                endSearch();
            }
        }));

        setItems(menu);
        selectFirstMatch();
    }

    private void startSearchNavigation() {
        matchIndex = 0;
        showSearchNavigation();
    }

    /**
     * Clears the header, drops the matches and sets matchIndex back to -1, so onFirstShow no
     * longer restores the navigation.
     */
    private void endSearch() {
        clearHeader();
        editText.clearFocus();
        searchMatches.clear();
        matchIndex = -1;
    }

    /**
     * Runs on a worker thread. Any failure shows a long toast and turns the editor into an empty
     * new document, and an unknown charset name gets its own message. Returns true whenever
     * readFile returns normally, which includes a cancelled read.
     */
    private boolean readFileSafely() {
        try {
            readFile();
            return true;
        } catch (UnsupportedEncodingException e) {
            new StringBuilder().append("Cannot encode content: ").append(encoding);
            messenger.showLongToast(getStringResource(R.string.unsupported_encoding));
            clearFile();
        } catch (Throwable e) {
            messenger.showLongToast(getStringResource(R.string.unable_read_file));
            clearFile();
        }
        return false;
    }

    /**
     * Asked when leaving a file that no longer exists on disk; the dialog cannot be cancelled.
     * 'Yes' saves, which then takes the Save-as route, and passes callback on; 'No' runs callback
     * directly.
     */
    private void confirmMissingFile(final Action callback) {
        ExtendedAlertDialog dialog = ExtendedAlertDialog.createWithMessage(getContext(),
                getStringResource(R.string.confirmation), getStringResource(R.string.file_not_found) + "\n" + getStringResource(R.string.do_save_changes));
        dialog.setCancelable(false);
        DialogUtils.showConfirmDialog(dialog, getStringResource(R.string.yes), new Action.BooleanAction() {
            @Override
            public boolean execute() {
                save(callback);
                return true;
            }
        }, getStringResource(R.string.no), new Action() {
            @Override
            public void execute() {
                if (callback != null) {
                    callback.execute();
                }
            }
        });
    }

    /**
     * 'Yes' saves and then runs saveAction; 'No' reverts to the baseline and runs afterAction.
     * With includeRevert, 'No' is the neutral button and no negative button is added; otherwise
     * 'No' is the negative button.
     */
    private void confirmSaveChanges(final Action saveAction, final Action afterAction, boolean includeRevert) {
        ExtendedAlertDialog dialog = ExtendedAlertDialog.createWithMessage(getContext(),
                getStringResource(R.string.confirmation), getStringResource(R.string.do_save_changes));

        if (includeRevert) {
            DialogUtils.addNeutralButton(dialog, getStringResource(R.string.no), new Action.BooleanAction() {
                @Override
                public boolean execute() {
                    revertText();
                    if (afterAction != null) {
                        afterAction.execute();
                    }
                    return true;
                }
            });

            DialogUtils.showConfirmDialog(dialog, getStringResource(R.string.yes), new Action.BooleanAction() {
                @Override
                public boolean execute() {
                    save(saveAction);
                    return true;
                }
            }, null, null);
        } else {
            DialogUtils.showConfirmDialog(dialog, getStringResource(R.string.yes), new Action.BooleanAction() {
                @Override
                public boolean execute() {
                    save(saveAction);
                    return true;
                }
            }, getStringResource(R.string.no), new Action() {
                @Override
                public void execute() {
                    revertText();
                    if (afterAction != null) {
                        afterAction.execute();
                    }
                }
            });
        }
    }

    /**
     * Choosing the current name does nothing. With a file, the file is read again from disk in the
     * new charset on a worker thread, after a save prompt when edits are pending. Without a file,
     * the current text is turned into bytes in the old charset and decoded in the new one.
     * Example: 'é' as UTF-8 bytes C3 A9, decoded as ISO-8859-1, becomes 'Ã©'.
     */
    private void setEncoding(final String newEncoding) {
        if (newEncoding.equals(encoding)) {
            return;
        }
        final String previousEncoding = encoding;
        encoding = newEncoding;

        Action doSetEncoding = new Action() {
            @Override
            public void execute() {
                if (hasFile()) {
                    setBusy(true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            readFileSafely();
                        }
                    }).start();
                } else {
                    try {
                        String text = editText.getText().toString();
                        text = new String(text.getBytes(previousEncoding), newEncoding);
                        editText.setText(text);
                    } catch (UnsupportedEncodingException e) {
                        new StringBuilder().append("Cannot encode content: ").append(newEncoding);
                        showMessage(getStringResource(R.string.unsupported_encoding));
                    }
                }
            }
        };

        if (hasFile() && hasUnsavedChanges()) {
            // includeRevert true puts 'No' on the neutral button.
            confirmThenRun(doSetEncoding, true);
        } else {
            doSetEncoding.execute();
        }
    }

    /**
     * Preselects the current charset in the list, or nothing (-1) if it is not listed; picking an
     * entry passes its name to setEncoding.
     */
    private void chooseEncoding() {
        final List<String> encodings = TextEncodings.NAMES;
        int selectedIndex = -1;
        for (int i = 0; i < encodings.size(); i++) {
            String option = encodings.get(i);
            if (option.equals(encoding)) {
                selectedIndex = i;
                break;
            }
        }

        InputDialogs.showMultiChoiceList(getContext(), getStringResource(R.string.encoding), encodings, selectedIndex, new Action.Matcher2() {
            @Override
            public boolean test(Object i) {
                return applyEncoding((Integer) i);
            }

            public boolean applyEncoding(Integer index) {
                String newEncoding = encodings.get(index);
                setEncoding(newEncoding);
                return true;
            }
        });
    }

    /**
     * The view reports its size in pixels, so it is converted to sp for the picker, which offers
     * 10 to 34; the choice is applied and stored for later sessions.
     */
    private void chooseTextSize() {
        int currentSize = AppUtils.pxToSp(getAppResources(), (int) editText.getTextSize());
        InputDialogs.showTextSizePicker(getContext(), 10, 34, currentSize, new Action.Consumer() {
            @Override
            public void accept(Object size) {
                applyTextSize((Integer) size);
            }

            public void applyTextSize(Integer size) {
                editText.setTextSize(size.intValue());
                adManager.setTextEditorSize(size);
                adManager.commit2();
            }
        });
    }

    // Returns to the explorer with the edited file highlighted when possible, otherwise closes the editor.
    private void exitEditor() {
        // Stops a second exit while the fragment is already being removed.
        if (isRemoving()) {
            return;
        }
        boolean externalRequest = ChooserActions.isSentByThisApp(getContext(), getEntryArgs());
        boolean specialPath = hasFile() && StoragePaths.isInTempOrBin(originalFile);
        boolean parentIsDirectory = hasFile() && file.getParentFile().isDirectory();
        // Goes to the explorer root showing the file's folder with the file highlighted, except
        // when the request came from this app's chooser, the file is in the temp or bin area, or
        // its parent is not a directory.
        if (hasFile() && !externalRequest && !specialPath && parentIsDirectory) {
            Bundle bundle = new Bundle();
            bundle.putString("explorer-current", file.getParentFile().getAbsolutePath());
            bundle.putStringArray("explorer-highlight", new String[]{file.getAbsolutePath()});
            navigateTo(LibraryType.ROOT, bundle);
        } else {
            canGoBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The vertical ScrollView is the root. The horizontal scroller is inflated without a
        // parent, and setWrapText attaches it only when wrapping is off.
        scrollView = (ScrollView) inflater.inflate(R.layout.fragment_text_editor, parent, false);
        horizontalScrollView = (HorizontalScrollView) inflater.inflate(R.layout.nested_horizontal_scroll, null);
        editText = scrollView.findViewById(R.id.editText);
        // Saved before any switch to read-only clears the listener.
        defaultKeyListener = editText.getKeyListener();
        editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        editText.setLineNumberDarkMode(darkTheme);

        long bufferSize = BufferConfig.BUFFER_SIZE;
        // Caps the text length at half of BUFFER_SIZE characters, cast to int.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) (bufferSize / 2L))});
        history = new TextHistory(editText);
        history.setLimit(100);
        return scrollView;
    }

    /**
     * Uses the same action after saving and after reverting, so the follow-up runs after either
     * answer unless the save fails.
     */
    private void confirmThenRun(final Action saveAction, boolean includeRevert) {
        confirmSaveChanges(saveAction, saveAction, includeRevert);

    }

    /**
     * Coming back to this entry keeps the current document; every other navigation reapplies the
     * settings and opens the path from the arguments.
     */
    @Override
    protected void onNavigate(NavAction navAction) {
        if (navAction == NavAction.BACK) {
            return;
        }
        applySettings();
    }

    /**
     * Builds the toolbar: wrap (6), edit (2), save (3) and a More button. It then applies the
     * current states and restores search navigation if matches are left over.
     */
    @Override
    protected void onFirstShow() {
        updateTitle();

        addMenuItem(6, new MenuItem(getStringResource(R.string.wrap_text), R.drawable.ic_wrap_text).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Toggles the stored preference, not the view state, and persists it.
                boolean wrapText = !adManager.isTextEditorWrap();
                setWrapText(wrapText);
                adManager.setTextEditorWrap(wrapText);
                adManager.commit2();
            }
        }));

        addMenuItem(2, new MenuItem(getStringResource(R.string.edit), R.drawable.ic_edit).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // An unnamed document can always be edited; a file must be writable and pass the
                // read-only check.
                if (hasFile()) {
                    if (!FileActions.checkWritable(getContext(), file)) {
                        return;
                    }
                    if (!FileDialogs.checkNotReadOnly(getContext(), originalFile)) {
                        return;
                    }
                }
                setEditable(true);
            }
        }));

        addMenuItem(3, new MenuItem(getStringResource(R.string.save), R.drawable.ic_save).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                save(null);
            }
        }));

        addMoreMenuItem(true, true, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View anchor) {
                // The menu is rebuilt on each tap, so enabled states reflect the current busy,
                // editable and history state.
                ItemGroup group = new ItemGroup();
                Drawable icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_undo);
                group.getChildren().add(new MenuEntry(icon, getStringResource(R.string.undo), new Action() {
                    @Override
                    public void execute() {
                        history.undo();
                    }
                }).setEnabled(!busy && editable && history.canUndo()));

                icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_redo);
                group.getChildren().add(new MenuEntry(icon, getStringResource(R.string.redo), new Action() {
                    @Override
                    public void execute() {
                        history.redo();
                    }
                }).setEnabled(!busy && editable && history.canRedo()));
                icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_text_size);
                group.getChildren().add(new MenuEntry(icon, getStringResource(R.string.text_size), new Action() {
                    @Override
                    public void execute() {
                        chooseTextSize();
                    }
                }).setEnabled(!busy));
                icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_encoding);
                group.getChildren().add(new MenuEntry(icon, getStringResource(R.string.encoding), new Action() {
                    @Override
                    public void execute() {
                        chooseEncoding();
                    }
                }).setEnabled(!busy));

                icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_search);
                group.getChildren().add(new MenuEntry(icon, getStringResource(R.string.search), new Action() {
                    @Override
                    public void execute() {
                        searchText();
                    }
                }).setEnabled(!busy));

                icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_content_copy);
                group.getChildren().add(new MenuEntry(icon, getStringResource(R.string.copy_path), new Action() {
                    @Override
                    public void execute() {
                        AppUtils.copyToClipboard(getContext(), file.getAbsolutePath());
                        AppUtils.showShortToast(getContext(), getStringResource(R.string.copied_to_clipboard));
                    }
                }).setEnabled(hasFile()));
                icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_arrow_forward);
                group.getChildren().add(new MenuEntry(icon, getStringResource(R.string.go_to_location), new Action() {
                    @Override
                    public void execute() {
                        fileLoader.navigateTo(file);
                    }
                }).setEnabled(hasFile()));

                icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_restore);
                group.getChildren().add(new MenuEntry(icon, getStringResource(R.string.recent), new Action() {
                    @Override
                    public void execute() {
                        // Entries whose file is no longer listed in its folder are deleted from
                        // the store and skipped. Each shown row has the date as title and the path
                        // as subtitle, which openRecent reads back.
                        List<RecentItem> recentItems = FileReferenceDao.getInstance().listByCategory(EntryFlag.TEXT_EDITOR_RECENT);
                        if (recentItems.isEmpty()) {
                            showMessage(getStringResource(R.string.no_records_found));
                            return;
                        }
                        final List<ListEntry> recent = new ArrayList<>();
                        for (RecentItem recentItem : recentItems) {
                            StorageFile itemFile = new StorageFile(recentItem.getName());
                            if (!FileUtils.isListedInParent(itemFile)) {
                                FileReferenceDao.getInstance().delete(recentItem);
                                continue;
                            }
                            String dateText = AppUtils.getDateTimeFormatSeconds().format(recentItem.getDate());
                            recent.add(new ListEntry(dateText, itemFile.getAbsolutePath(), null));
                        }
                        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(getContext(), getStringResource(R.string.recent));
                        DialogUtils.showSelectionDialog(dialog, recent, new Action.Matcher2() {
                            @Override
                            public boolean test(Object i) {
                                return openRecent((Integer) i);
                            }

                            public boolean openRecent(Integer index) {
                                ListEntry item = recent.get(index);
                                String path = item.getSubtitle();
                                openPath(path);
                                return true;
                            }
                        });
                    }
                }).setEnabled(!busy));

                DropDownPopups.showAtDefault(DropDownPopups.createPopupFromList(getContext(), group), anchor);
            }
        });

        updateMenuItems();
        updateSaveMenu();
        updateWrapMenu();
        if (!searchMatches.isEmpty()) {
            showSearchNavigation();
        }
    }

    /**
     * Releases the history's hold on the editor and stops any read in progress at its next chunk.
     */
    @Override
    public void onDestroy() {
        history.release();
        cancelState.setEnabled(true);
        super.onDestroy();
    }

    /**
     * Handles back. While editing, pending changes prompt to save or revert, and after that an
     * unnamed document closes; without changes an unnamed document closes and a file only leaves
     * edit mode. While viewing, a file deleted on disk prompts to save before exit; otherwise the
     * editor exits. Always returns true.
     */
    @Override
    public boolean isAvailable() {
        if (editable) {
            if (hasUnsavedChanges()) {
                confirmSaveChanges(null, new Action() {
                    @Override
                    public void execute() {
                        if (!hasFile()) {
                            exitEditor();
                        }
                    }
                }, false);
            } else {
                if (!hasFile()) {
                    exitEditor();
                } else {
                    setEditable(false);
                }
            }
            return true;
        }

        if (hasFile() && !file.exists()) {
            confirmMissingFile(new Action() {
                @Override
                public void execute() {
                    exitEditor();
                }
            });
        } else {
            exitEditor();
        }
        return true;
    }

    private boolean hasFile() {
        return file != null;
    }

    /**
     * Builds the pattern from searchOptions. Example: a case-insensitive plain search gives
     * CASE_INSENSITIVE | LITERAL, and a case-sensitive regex with hidden on gives MULTILINE. A
     * blank query ends the search; a bad regex shows the parser's description and returns false.
     */
    private void searchText() {
        InputDialogs.showSearchParams(getContext(), getStringResource(R.string.search), searchOptions, new Action.BooleanAction() {
            @Override
            public boolean execute() {
                String searchText = searchOptions.getName();
                if (AppUtils.isBlank(searchText)) {
                    endSearch();
                    return true;
                }

                int searchFlags;

                if (!searchOptions.isReadable())
                    searchFlags = Pattern.CASE_INSENSITIVE;
                else
                    searchFlags = 0;

                if (searchOptions.isExecutable()) {
                    if (searchOptions.isHidden())
                        searchFlags = searchFlags | Pattern.MULTILINE;
                } else
                    searchFlags = searchFlags | Pattern.LITERAL;

                String targetText = getEditorText();
                Pattern pattern;
                try {
                    pattern = Pattern.compile(searchText, searchFlags);
                } catch (PatternSyntaxException e) {
                    showMessage(e.getDescription());
                    return false;
                }
                Matcher matcher = pattern.matcher(targetText);
                searchMatches.clear();

                while (matcher.find()) {
                    int startIndex = matcher.start();
                    int endIndex = matcher.end();

                    // Regex mode, or plain mode without the whole-word option, keeps every match.
                    if (searchOptions.isExecutable() || !searchOptions.isWritable()) {
                        searchMatches.add(new SearchMatch(startIndex, endIndex));
                        continue;
                    }

                    // Whole word check: the match together with one neighbouring character on each side
                    int rangeStart = startIndex;
                    if (startIndex > 0)
                        rangeStart -= 1;

                    int rangeEnd = endIndex;
                    if (endIndex < targetText.length())
                        rangeEnd = endIndex + 1;

                    String area = targetText.substring(rangeStart, rangeEnd).toLowerCase();
                    // Example: searching 'cat' in 'cat scatter', the match at 0..3 checks 'cat '
                    // and is kept, while the match at 5..8 checks 'scatt' and is dropped.
                    String regex = "(?s).*\\b" + Pattern.quote(searchText.toLowerCase()) + "\\b.*";
                    if (area.matches(regex))
                        searchMatches.add(new SearchMatch(startIndex, endIndex));
                }

                if (!searchMatches.isEmpty()) {
                    startSearchNavigation();
                } else {
                    endSearch();
                    showMessage(getStringResource(R.string.no_results_found));
                }
                return true;
            }
        });
    }

    private String getEditorText() {
        return editText.getText().toString();
    }

    /**
     * False while no baseline exists, as during a load, so prompts never compare against partly
     * loaded text.
     */
    private boolean hasUnsavedChanges() {
        return savedText != null && !getEditorText().equals(savedText);
    }

    private void selectFirstMatch() {
        showMatch(0);
    }

    private void selectNextMatch() {
        showMatch(1);
    }

    private void selectPreviousMatch() {
        showMatch(-1);
    }

    /**
     * Marks item 2, the edit item, selected only while idle.
     */
    private void updateSaveMenu() {
        setItemSelected(2, !busy);
    }

    private void updateWrapMenu() {
        updateWrapIcon(adManager.isTextEditorWrap());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
