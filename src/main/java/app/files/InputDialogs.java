/*
 * Builds and shows the app's modal input dialogs. Pickers cover folder icons, themes, colours,
 * text size and plain lists; forms cover passwords, names and paths, archive and extraction
 * options, search options, FTP and LAN connections, and FTP server port and users. Each static
 * method creates an ExtendedAlertDialog, fills its content from the arguments and returns results
 * through Action callbacks. Most forms build one BooleanAction that reads the fields and calls the
 * handler; it goes to the accept button, and the keyboard Done key also runs it, closing the
 * dialog only on true. Several forms write straight into a caller-owned options or connection
 * object, some fields as soon as they are picked.
 */
package app.files;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.torvazo.common.comps.ActionEditText;
import com.torvazo.common.comps.TextSpinner;
import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.beans.FtpConnection;
import com.torvazo.fsexplorer.beans.LanConnection;
import com.torvazo.fsexplorer.beans.NetworkConnection;

import app.browser.ListEntry;
import app.browser.ObjectHolder;
import app.browser.PixelSize;
import app.browser.StorageRoot;
import app.common.Action;
import app.common.PasswordStrength;
import app.explorer.ArchiveOptions;
import app.explorer.DisplayState;
import app.explorer.FileTarget;
import app.files2.AppUtils;
import app.files2.ArrayUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.StorageFile;
import app.files2.StorageUtils;
import app.model.AppTheme;
import app.model.ArchiveFormat;
import app.model.FolderColor;
import app.model.FtpEncryption;
import app.model.FtpMode;
import app.model.FtpProtocol;
import compression.CompressionLevel;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Declared abstract and has no fields; every method is static. Each dialog's state therefore lives
 * only in the locals and views captured by its anonymous listeners, and it is gone once the dialog
 * closes.
 */
public abstract class InputDialogs {

    /**
     * Lists every FolderColor with its icon and localized colour name, marks the one equal to
     * current as selected, and passes the picked FolderColor to prompt. A null current leaves no
     * row marked.
     */
    public static void showFolderIconPicker(Context context,
                                            FolderColor current,
                                            Action.Consumer prompt) {

        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context,
                context.getString(R.string.folder_icon));

        //setup content
        List<ListEntry> entries = new ArrayList<>();
        // 80dp converted to pixels for the device's density and passed to the choice dialog as the
        // icon size, so icons keep the same physical size on every screen.
        int iconSize = AppUtils.dpToPx(context.getResources(), 80);

        for (FolderColor entry : FolderColor.values()) {
            // Each row keeps its FolderColor as the tag, so the click handler can recover the
            // value from the row alone without a parallel list.
            entries.add(new ListEntry()
                    .setIcon(AppUtils.getDrawableCompat(context, entry.getIconRes(true)))
                    .setTitle(entry.getColorName(context))
                    .setTag(entry)
                    .setSelected(entry == current));
        }

// open dialog box
        DialogUtils.showChoiceDialog(dialog,
                entries,
                iconSize,
                new Action.Matcher2() {
                    @Override
                    public boolean test(Object i) {
                        // The matcher receives the clicked position boxed as an Integer. Rows were
                        // added in FolderColor.values() order, so the position indexes entries
                        // directly. The matcher always returns true.
                        Integer index = (Integer) i;
                        ListEntry item = entries.get(index);
                        prompt.accept((FolderColor) item.getTag());
                        return true;
                    }
                });
    }

    /**
     * Theme picker: builds one row per theme with its label and a drawable from
     * ViewBuilder.getThemeDrawable, marks the current theme, and passes the picked AppTheme to
     * prompt.
     */
    public static void showStylePicker(Context context,
                                       AppTheme theme,
                                       boolean hidden,
                                       Action.Consumer prompt) {

        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context,
                context.getString(R.string.app_style));

        //setup content
        List<ListEntry> entries = new ArrayList<>();
        // 100dp in pixels, larger than the folder icons because each row shows a theme preview
        // drawable.
        int iconSize = AppUtils.dpToPx(context.getResources(), 100);

//setup themes
        List<AppTheme> tl = new ArrayList<>();
        // Visible themes come first and hidden ones are appended only when hidden is true. The
        // positions of the visible themes are therefore the same either way, and the hidden ones
        // follow them.
        Collections.addAll(tl, AppTheme.getVisibleThemes());
        if (hidden)
            Collections.addAll(tl, AppTheme.getHiddenThemes());


        for (AppTheme th : tl) {
            // Selection is by identity, th == theme; a null theme leaves nothing selected.
            entries.add(new ListEntry()
                    .setTitle(th.getLabel(context))
                    .setIcon(ViewBuilder.getThemeDrawable(context, th))
                    .setTag(th)
                    .setSelected(th == theme));
        }

// open dialog box
        DialogUtils.showChoiceDialog(dialog,
                entries,
                iconSize,
                new Action.Matcher2() {
                    @Override
                    public boolean test(Object i) {
                        // Same pattern as the folder picker: index into entries, read the tag back
                        // as an AppTheme, and always return true.
                        Integer index = (Integer) i;
                        ListEntry item = entries.get(index);
                        prompt.accept((AppTheme) item.getTag());
                        return true;
                    }
                });
    }

    /**
     * String list with one preselected row. It passes false to showIndexedChoiceDialogAt where
     * showMultiChoiceList passes true. prompt receives whatever that call reports for the pick;
     * the format and level pickers below treat it as an Integer index.
     */
    public static void showChoiceList(Context context,
                                      String title,
                                      List<String> items,
                                      int selectedIndex,
                                      Action.Matcher2 prompt) {
        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);
        DialogUtils.showIndexedChoiceDialogAt(dialog, items, selectedIndex, false, prompt, null);
    }

    /**
     * Grid of twelve fixed colours. The picked colour goes to prompt as an int, and tapping a cell
     * also closes the dialog.
     */
    public static void showColorPicker(Context context,
                                       int selectedColor,
                                       final Action.Consumer prompt) {
        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context,
                context.getString(R.string.select_color));

        //setup content
        List<ListEntry> entries = new ArrayList<>();
        // Icons are 32dp inside 64dp grid cells. The 16dp padding is placed above and below each
        // icon through the entry bounds below, which leaves the left and right at 0.
        int iconSize = AppUtils.dpToPx(context.getResources(), 32);
        int cellSize = AppUtils.dpToPx(context.getResources(), 64);
        final int padding = AppUtils.dpToPx(context.getResources(), 16);

        // Color.TRANSPARENT is 0, so a selectedColor of 0 marks the first cell. The match is exact
        // int equality, so any colour outside these twelve, or one differing only in alpha, leaves
        // no cell marked.
        for (int color : new int[]{Color.TRANSPARENT, Color.BLACK, Color.DKGRAY, Color.GRAY,
                Color.LTGRAY, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
                Color.CYAN, Color.MAGENTA}) {
            // mutate() gives this drawable its own state. setColor then recolours only this copy
            // instead of the state shared by every drawable loaded from circle_shape. Without it,
            // the cells could all end up showing the last colour set.
            GradientDrawable drawable = (GradientDrawable)
                    AppUtils.getDrawableCompat(context, R.drawable.circle_shape).mutate();
            drawable.setColor(color);

            // The int colour is autoboxed into the tag and unboxed in the click handler. The
            // Rect's left and right are 0; only top and bottom carry the padding.
            entries.add(new ListEntry()
                    .setIcon(drawable)
                    .setTag(color)
                    .setSelected(color == selectedColor)
                    .setSize(new PixelSize(iconSize, iconSize))
                    .setBounds(new Rect(0, padding, 0, padding)));

        }

        // open dialog box
        dialog.createGridView(entries, cellSize,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                        // Grid positions follow the order of entries, so the position maps
                        // straight to its colour. prompt runs before the dialog is dismissed, so a
                        // callback that opens another dialog does so while this one is still up.
                        prompt.accept(((Integer) entries.get(position).getTag()).intValue());
                        dialog.dismissSafely();
                    }
                });
        // Only a cancel button is added. A colour is chosen by tapping a cell, which closes the
        // dialog itself, so no accept button is needed.
        DialogUtils.addCancelButton(dialog, null);
        dialog.show();
    }

    /**
     * Builds a password entry dialog but does not show it; callers must call show() after any
     * extra setup, as showConfirmedPrompt does. handler receives the trimmed text as a String, and
     * its return value decides whether the Done key closes the dialog.
     */
    public static ExtendedAlertDialog showPasswordInput(Context context,
                                                        String title,
                                                        String prompt,
                                                        boolean strength,
                                                        Action.Matcher2 handler) {
        //create dialog and its components
        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.input_password, null);

        //load views
        TextView labelPrompt = (TextView) view.findViewById(R.id.textViewPasswordTitle);
        labelPrompt.setText(prompt);
        // A null prompt hides the label completely. An empty but non-null prompt stays visible
        // with no text.
        labelPrompt.setVisibility(prompt != null ? View.VISIBLE : View.GONE);

        //create editor
        final ActionEditText edit = (ActionEditText) view.findViewById(R.id.editTextPassword);

        //set validator
        final TextView labelStrength = (TextView) view.findViewById(R.id.textViewPasswordStrength);
        labelStrength.setText("");
        // When strength is false the label is hidden and no watcher is attached below, so typing
        // costs nothing extra.
        labelStrength.setVisibility(strength ? View.VISIBLE : View.GONE);

        // The watcher is attached only in this case. Only onTextChanged does work; the other two
        // callbacks are required by TextWatcher and stay empty.
        if (strength) {
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty input clears the label text and leaves its colour as it was; the next
                    // non-empty text sets both label and colour again.
                    if (s.length() == 0)
                        labelStrength.setText("");
                    else {
                        //calculate password strength
                        PasswordStrength ps = PasswordStrength.of(s.toString());
                        // PasswordStrength.of rates the whole current text on every keystroke, so
                        // the label always describes what is in the field now, including after
                        // deletions.
                        labelStrength.setText(ps.getLabel(context));
                        labelStrength.setTextColor(ps.getColor());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        //create password hide/show switch
        Switch switchPassword = (Switch) view.findViewById(R.id.switchPassword);
        switchPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password in clear text; unchecked masks it again. Switching
                // only changes how the text is displayed, not the text itself.
                if (isChecked)
                    edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });


        // Shared by the Done key and the accept button, so both submit the same way. Because of
        // trim(), leading and trailing spaces are never part of the password handed to the
        // handler.
        final Action.BooleanAction action = new Action.BooleanAction() {
            @Override
            public boolean execute() {
                //get password
                String pass = edit.getText().toString().trim();

                return handler.test(pass);
            }
        };

        DialogUtils.setEditorActionListener(edit, EditorInfo.IME_ACTION_DONE,
                new Action() {
                    @Override
                    public void execute() {
                        // Done closes the dialog only when the handler accepts the input. On false
                        // it stays open with the text intact for correction.
                        if (action.execute())
                            dialog.dismissSafely();
                    }
                });
        // Content first, then the buttons. The dialog is returned unshown, so the caller can still
        // add a cancel action before show().
        dialog.setView(view);

        DialogUtils.addAcceptButton(dialog, null, action);
        DialogUtils.addCancelButton(dialog, null);

        // Returned without show(); showPasswordPrompt also returns it unshown, so the final caller
        // must show it.
        return dialog;
    }

    /**
     * Asks for a password and stores it in the holder. Blank input shows a toast and returns false
     * so the dialog stays open. Strength rating is off, and the dialog is returned unshown.
     */
    public static ExtendedAlertDialog showPasswordPrompt(Context context, ObjectHolder value) {
        ExtendedAlertDialog dialog = showPasswordInput(context, context.getString(R.string.password),
                context.getString(R.string.enter_password), false, new Action.Matcher2() {
                    @Override
                    public boolean test(Object o) {
                        String pass = (String) o;
                        // isBlank sees the already-trimmed text, so a password made only of spaces
                        // is rejected the same way as an empty one.
                        if (AppUtils.isBlank(pass)) {
                            AppUtils.showLongToast(context, context.getString(R.string.invalid_password));
                            return false;
                        }

                        // The holder is written only for a non-blank password, so a dialog closed
                        // any other way leaves the holder's earlier value untouched.
                        value.setValue(pass);
                        return true;
                    }
                });

        return dialog;
    }

    /**
     * Text size picker with a live preview between min and max. The chosen size goes to handler as
     * an Integer when accepted, and cancelling calls nothing.
     */
    public static void showTextSizePicker(final Context context,
                                          final int min,
                                          final int max,
                                          int current,
                                          final Action.Consumer handler) {

        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context,
                context.getString(R.string.text_size));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so these 10px margins look smaller on denser screens. Only
        // top and bottom are padded.
        layout.setPadding(0, 10, 0, 10);
        ViewGroup.LayoutParams ip = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final TextView preview = new TextView(context);
        preview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        preview.setLayoutParams(ip);
        // The preview shows the starting size twice: as the label text and by rendering itself at
        // that size in sp.
        preview.setText(current + " sp");
        preview.setTextSize(current);

        final SeekBar slider = new SeekBar(context);
        slider.setLayoutParams(ip);
        // The slider always runs from 0 to 100. AppUiHelper.toPercent maps the current size into
        // that range, and fromPercent maps progress back into min..max.
        slider.setMax(100);
        slider.setProgress(AppUiHelper.toPercent(min, max, current));
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The preview uses the same fromPercent as the accept button, so the size
                // previewed is the size returned. It updates for programmatic changes too, not
                // only when fromUser is true.
                int size = AppUiHelper.fromPercent(min, max, progress);
                preview.setText(size + " sp");
                preview.setTextSize(size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        layout.addView(preview);
        layout.addView(slider);
        dialog.setView(layout);

        DialogUtils.addAcceptButton(dialog, null, new Action.BooleanAction() {
            @Override
            public boolean execute() {
                // Reads the slider's progress rather than the preview text, so the result depends
                // only on the final slider position.
                int size = AppUiHelper.fromPercent(min, max,
                        slider.getProgress());
                handler.accept(Integer.valueOf(size));

                // Always true; this dialog has no input that can be rejected.
                return true;
            }
        });
        DialogUtils.addCancelButton(dialog, null);
        dialog.show();
    }

    //strike through disabled views
    private static void updateStrikeThrough(TextView... textViews) {
        // Marks each view as disabled by striking its text through, or clears the mark when it is
        // enabled. The call reads isEnabled(), so it must follow every setEnabled call.
        for (TextView textView : textViews) {
            // Only the strike-through bit changes. If the flags hold anti-aliasing plus
            // strike-through, the AND with the complement keeps anti-aliasing and drops
            // strike-through; the OR branch adds just that one bit.
            if (textView.isEnabled()) {
                textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            } else {
                textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    /**
     * Name-and-path dialog with the default labels. Passing null for both prompts makes
     * showNamePathDialog fall back to the name and path strings.
     */
    public static void showDefaultNamePath(Context context,
                                           String title,
                                           String name,
                                           String path,
                                           Action.BiConsumer pathPicker,
                                           Action.BiPredicate handler) {
        showNamePathDialog(context, title, null, name, null, path, pathPicker, handler);
    }

    /**
     * Like showDefaultNamePath, but the picker can also supply a name, through
     * showNamePathPairDialog.
     */
    public static void showDefaultNamePathPair(Context context,
                                               String title,
                                               String name,
                                               String path,
                                               final Action.BiConsumer pathPicker,
                                               Action.BiPredicate handler) {
        showNamePathPairDialog(context, title, null, name, null, path, pathPicker, handler);
    }

    /**
     * Asks for a name and a path. The path can be typed, filled from a picker, or set by tapping a
     * storage volume card. handler receives the trimmed name and path and decides by its return
     * value whether the input is accepted.
     */
    public static void showNamePathDialog(Context context,
                                          String title,
                                          String namePrompt,
                                          String name,
                                          String pathPrompt,
                                          String path,
                                          final Action.BiConsumer pathPicker,
                                          final Action.BiPredicate handler) {
        //create dialog and its components
        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.input_name_path, null);

        //load views
        TextView labelName = (TextView) view.findViewById(R.id.textViewNameTitle);
        // A null namePrompt falls back to the localized name string; the same rule applies to the
        // path label below.
        labelName.setText(namePrompt == null ? context.getString(R.string.name) : namePrompt);

        //create edits
        final ActionEditText editName = (ActionEditText) view.
                findViewById(R.id.editTextName);
        editName.setText(name);
        // Next on the name field moves focus on, so only Done on the path field submits.
        editName.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        TextView labelPath = (TextView) view.findViewById(R.id.textViewPathTitle);
        labelPath.setText(pathPrompt == null ? context.getString(R.string.path) : pathPrompt);

        final ActionEditText editPath = (ActionEditText) view.
                findViewById(R.id.editTextPath);

        editPath.setText(path);
        //put cursor at end of text
        ViewBuilder.moveCursorToEnd(editPath);

        // Done on the path field submits the same pair as the accept button.
        DialogUtils.setEditorActionListener(editPath, EditorInfo.IME_ACTION_DONE,
                new Action() {
                    @Override
                    public void execute() {
                        //get name and path
                        String title = editName.getText().toString().trim();
                        String path = editPath.getText().toString().trim();

                        // The local title here shadows the dialog title parameter and holds the
                        // trimmed name. The dialog closes only when handler accepts the pair.
                        if (handler.test(title, path))
                            dialog.dismissSafely();
                    }
                });


        //create path picker
        ImageView pickPath = (ImageView) view.findViewById(R.id.imageViewEditPath);
        pickPath.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The picker icon does nothing when pathPicker is null. Otherwise the picker gets
                // the current trimmed path as its starting point and a callback that replaces the
                // field only for a non-null result, so a picker reporting null keeps the typed
                // path.
                if (pathPicker != null) {
                    String path = editPath.getText().toString().trim();
                    pathPicker.accept(path, new Action.Consumer() {
                        @Override
                        public void accept(Object o) {
                            String p = (String) o;
                            if (p != null) {
                                editPath.setText(p);
                                ViewBuilder.moveCursorToEnd(editPath);
                            }
                        }
                    });
                }
            }
        });

        // Storage volume cards go into this container. Tapping one overwrites the path field with
        // that volume's root path and leaves the name alone.
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearLayoutCards);

        //create paths
        addStoragePaths(layout, new Action.Consumer() {
            @Override
            public void accept(Object o) {
                String path = (String) o;
                editPath.setText(path);
                ViewBuilder.moveCursorToEnd(editPath);
            }
        });

        // The view is attached after all listeners are wired. The fields are read only when
        // submitting, so the order does not affect the values.
        dialog.setView(view);

        // Reads both fields at submit time, so later typing, picker results and card taps are all
        // included.
        final Action.BooleanAction action = new Action.BooleanAction() {
            @Override
            public boolean execute() {
                //get name and path
                String name = editName.getText().toString().trim();
                String path = editPath.getText().toString().trim();

                return handler.test(name, path);
            }
        };

        DialogUtils.addAcceptButton(dialog, null, action);
        DialogUtils.addCancelButton(dialog, null);

        // Shown immediately, unlike showPasswordInput, so callers cannot change the dialog after
        // this returns.
        dialog.show();
    }


    /**
     * Same form as showNamePathDialog. The difference is that the picker reports both a name and a
     * path through a two-argument callback, so picking can rename as well as relocate.
     */
    public static void showNamePathPairDialog(Context context,
                                              String title,
                                              String namePrompt,
                                              String name,
                                              String pathPrompt,
                                              String path,
                                              final Action.BiConsumer pathPicker,
                                              final Action.BiPredicate handler) {
        //create dialog and its components
        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.input_name_path, null);

        //load views
        TextView labelName = (TextView) view.findViewById(R.id.textViewNameTitle);
        labelName.setText(namePrompt == null ? context.getString(R.string.name) : namePrompt);

        //create edits
        final ActionEditText editName = (ActionEditText) view.
                findViewById(R.id.editTextName);
        editName.setText(name);
        editName.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        TextView labelPath = (TextView) view.findViewById(R.id.textViewPathTitle);
        labelPath.setText(pathPrompt == null ? context.getString(R.string.path) : pathPrompt);

        final ActionEditText editPath = (ActionEditText) view.
                findViewById(R.id.editTextPath);

        editPath.setText(path);
        //put cursor at end of text
        ViewBuilder.moveCursorToEnd(editPath);

        DialogUtils.setEditorActionListener(editPath, EditorInfo.IME_ACTION_DONE,
                new Action() {
                    @Override
                    public void execute() {
                        //get name and path
                        String title = editName.getText().toString().trim();
                        String path = editPath.getText().toString().trim();

                        if (handler.test(title, path))
                            dialog.dismissSafely();
                    }
                });


        //create path picker
        ImageView pickPath = (ImageView) view.findViewById(R.id.imageViewEditPath);
        pickPath.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (pathPicker != null) {
                    String path = editPath.getText().toString().trim();
                    // The picker callback takes name first and path second.
                    pathPicker.accept(path, new Action.BiConsumer() {
                        @Override
                        public void accept(Object o, Object o2) {
                            String n = (String) o;
                            String p = (String) o2;

                            // Each field is updated on its own: a null name keeps the typed name
                            // and a null path keeps the typed path. Only a path change moves the
                            // cursor.
                            if (n != null)
                                editName.setText(n);

                            if (p != null) {
                                editPath.setText(p);
                                ViewBuilder.moveCursorToEnd(editPath);
                            }
                        }
                    });
                }
            }
        });


        LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearLayoutCards);

        //create paths
        addStoragePaths(layout, new Action.Consumer() {
            @Override
            public void accept(Object o) {
                String path = (String) o;
                editPath.setText(path);
                ViewBuilder.moveCursorToEnd(editPath);
            }
        });

        dialog.setView(view);

        final Action.BooleanAction action = new Action.BooleanAction() {
            @Override
            public boolean execute() {
                //get name and path
                String name = editName.getText().toString().trim();
                String path = editPath.getText().toString().trim();

                return handler.test(name, path);
            }
        };

        DialogUtils.addAcceptButton(dialog, null, action);
        DialogUtils.addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * Adds one tappable card per volume from StorageUtils.getVolumes, in the order returned, to
     * the given layout. handler receives that volume's absolute path as a String. With no volumes
     * nothing is added and the layout stays empty.
     */
    private static void addStoragePaths(LinearLayout layout, final Action.Consumer handler) {

        // The layout's own context is used, so callers pass only the container.
        Context context = layout.getContext();
        //create paths
        StorageRoot[] roots = StorageUtils.getVolumes(context);

        // Each card is built with no click target yet, AppUiHelper's icon for this volume and the
        // volume's label; the click handler is attached below.
        for (final StorageRoot storage : roots) {
            // Resolved once per volume and captured by this card's listener, so each card reports
            // its own volume even though all cards share the handler.
            final StorageFile sf = storage.getFile();
            View view = ViewBuilder.createStorageItem(context,
                    null, AppUiHelper.getStorageIcon(storage), storage.getLabel());

            view.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The path is read when the card is tapped, not when it is built.
                    handler.accept(sf.getAbsolutePath());
                }
            });

            layout.addView(view);
        }

    }

    /**
     * Shows the given entries as they are, with whatever icons, titles and selection they carry,
     * and passes true as the flag to showSelectionChoiceDialog. handler receives the pick.
     */
    public static void showTitledList(Context context,
                                      String title,
                                      List<ListEntry> entries,
                                      Action.Matcher2 handler) {
        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);
        DialogUtils.showSelectionChoiceDialog(dialog, entries, true, handler, null);
    }

    /**
     * Edits an ArchiveOptions in place: archive name, format, ZIP level, password, source path and
     * whether subfolders are included. Format and level are written to options the moment they are
     * picked; the other fields only when the form is submitted, after which handler decides
     * whether the dialog closes.
     */
    public static void showCompressionParams(Context context,
                                             String title,
                                             final ArchiveOptions options,
                                             final Action.BiConsumer pathPicker,
                                             final Action.BooleanAction handler) {

        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.input_compression_params, null);

        //load views
        final ActionEditText nameText = (ActionEditText) view.findViewById(R.id.editTextName);
        nameText.setText(options.getName());
        nameText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        final TextView formatText = (TextView) view.findViewById(R.id.spinnerType);
        formatText.setText(options.getFormat().getLabel());
        final TextView levelTitle = (TextView) view.findViewById(R.id.textViewLevelTitle);
        // The level rows are shown only for exactly ArchiveFormat.ZIP, while the password rows
        // below use format.isZip(). The two checks are kept apart both here and in the format
        // picker.
        levelTitle.setVisibility(options.getFormat() == ArchiveFormat.ZIP ? View.VISIBLE : View.GONE);

        //setup compress level
        final TextView levelText = (TextView) view.findViewById(R.id.spinnerLevel);
        levelText.setText(ArchiveOptions.describeLevel(context, options.getLevel()));
        levelText.setVisibility(options.getFormat() == ArchiveFormat.ZIP ? View.VISIBLE : View.GONE);

        final TextView labelPass = (TextView) view.findViewById(R.id.textViewPasswordTitle);
        // The password rows depend on isZip(), not on ZIP alone.
        labelPass.setVisibility(options.getFormat().isZip() ? View.VISIBLE : View.GONE);
        final ActionEditText passwordText = (ActionEditText) view.findViewById(R.id.editTextPassword);

        passwordText.setText(options.getPassword());
        passwordText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordText.setVisibility(options.getFormat().isZip() ? View.VISIBLE : View.GONE);

        // Opens a list of every archive format and applies the pick to the form at once.
        formatText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
            //create list with all formats
                final ArchiveFormat[] formats = ArchiveFormat.values();
                List<String> tl = new ArrayList<>();

                // Labels are added in ArchiveFormat.values() order, so a list index is also an
                // index into formats. If the current format is not found, index stays 0 and the
                // first format is preselected.
                int index = 0;
                for (int i = 0; i < formats.length; i++) {
                    ArchiveFormat level = formats[i];
                    tl.add(level.getLabel());
                    if (level == options.getFormat())
                        index = i;
                }

                // The format list reuses showChoiceList, so the matcher below receives the picked
                // index as an Integer.
                showChoiceList(context, context.getString(R.string.compression_type), tl,
                        index, new Action.Matcher2() {
                            @Override
                            public boolean test(Object o) {
                                Integer i = (Integer) o;
                                ArchiveFormat format = formats[i.intValue()];

                                // The format is stored in options right away, not on accept, so it
                                // stays changed even if this dialog is cancelled afterwards.
                                formatText.setText(format.getLabel());
                                //set format parameters
                                options.setFormat(format);

                                // Visibility is recomputed with the same two checks used when the
                                // dialog opened, so the rows always match the format now in
                                // options.
                                levelTitle.setVisibility(format == ArchiveFormat.ZIP ?
                                        View.VISIBLE : View.GONE);
                                levelText.setVisibility(format == ArchiveFormat.ZIP ?
                                        View.VISIBLE : View.GONE);


                                // Hiding the password rows does not clear the field; whatever is
                                // typed there is still saved on submit.
                                labelPass.setVisibility(format.isZip() ? View.VISIBLE : View.GONE);
                                passwordText.setVisibility(format.isZip() ? View.VISIBLE : View.GONE);
                                return true;
                            }
                        });
            }
        });

        // The level row uses LevelPickerClickListener, which like the format picker stores its
        // choice in options and refreshes levelText as soon as a level is picked.
        levelText.setOnClickListener(new LevelPickerClickListener(context, options, levelText));

        //set validator
        final TextView passwordStrength = (TextView) view.findViewById(R.id.textViewPasswordStrength);
        passwordStrength.setText("");

        // Unlike showPasswordInput, the strength rating is always active here, even while the
        // password row is hidden.
        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text clears the rating; any other text is rated in full on each change.
                if (s.length() == 0)
                    passwordStrength.setText("");
                else {
                    //calculate password strength
                    PasswordStrength ps = PasswordStrength.of(s.toString());
                    passwordStrength.setText(ps.getLabel(context));
                    passwordStrength.setTextColor(ps.getColor());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //create password hide/show switch
        final Switch switchPassword = (Switch) view.findViewById(R.id.switchPassword);
        // Shows or masks the archive password, with the same rule as the other password dialogs.
        switchPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        // Its starting state comes from options.isIncludeSubfolders() and is written back to
        // options on submit.
        final Switch switchIncludeSubfolders = (Switch) view.findViewById(R.id.switchIncludeHidden);
        switchIncludeSubfolders.setChecked(options.isIncludeSubfolders());

        //create edits
        final ActionEditText editPath = (ActionEditText) view.
                findViewById(R.id.editTextPath);

        editPath.setText(options.getSourcePath());
        //put cursor at end of text
        ViewBuilder.moveCursorToEnd(editPath);

        // Copies source path, name, password and the subfolder switch into options, then returns
        // handler's answer. Format and level are not copied here because their pickers already
        // stored them. The options are written even when handler then rejects.
        final Action.BooleanAction action = new Action.BooleanAction() {
            @Override
            public boolean execute() {
                //get name and path
                String password = passwordText.getText().toString().trim();
                String path = editPath.getText().toString().trim();

                // The trimmed password is stored even when its row is hidden for the chosen
                // format.
                options.setSourcePath(path);
                options.setName(nameText.getText().toString().trim());
                options.setPassword(password);
                options.setIncludeSubfolders(switchIncludeSubfolders.isChecked());

                // handler takes no arguments; it reads its input from the options object that was
                // just updated.
                return handler.execute();
            }
        };
        // Done on the path field runs the same submit, and the dialog closes only when it returns
        // true.
        DialogUtils.setEditorActionListener(editPath, EditorInfo.IME_ACTION_DONE,
                new Action() {
                    @Override
                    public void execute() {
                        if (action.execute())
                            dialog.dismissSafely();
                    }
                });


        //create path picker
        ImageView pickPath = (ImageView) view.findViewById(R.id.imageViewEditPath);
        pickPath.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String path = editPath.getText().toString().trim();

                // pathPicker is called without a null check here, so this dialog needs a non-null
                // picker. As elsewhere, a null pick keeps the typed path.
                pathPicker.accept(path, new Action.Consumer() {
                    @Override
                    public void accept(Object o) {
                        String p = (String) o;
                        if (p != null) {
                            editPath.setText(p);
                            ViewBuilder.moveCursorToEnd(editPath);
                        }
                    }
                });
            }
        });

        // Storage volume cards are not added to this dialog, unlike the name-and-path dialogs.
        dialog.setView(view);
        DialogUtils.addAcceptButton(dialog, null, action);
        DialogUtils.addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * Edits a FileTarget for extraction: target folder path, folder name, and the single-path
     * switch that disables the name. All three are written to options on submit, and handler's
     * answer decides whether Done closes the dialog.
     */
    public static void showDecompressionParams(Context context,
                                               String title,
                                               final FileTarget options,
                                               final Action.BiConsumer pathPicker,
                                               final Action.BooleanAction handler) {

        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.input_decompression_params, null);

        //load views
        final ActionEditText nameText = (ActionEditText) view.findViewById(R.id.editTextName);
        nameText.setText(options.getName());
        nameText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The name can be edited only while isSinglePath is false; the switch listener below keeps
        // to the same rule.
        nameText.setEnabled(!options.isSinglePath());

        //create edits
        final ActionEditText pathText = (ActionEditText) view.findViewById(R.id.editTextPath);

        pathText.setText(options.getPath());
        //put cursor at end of text
        ViewBuilder.moveCursorToEnd(pathText);

        //create single path decompression option
        final Switch switchSinglePath = (Switch) view.findViewById(R.id.switchExtractHere);
        // setChecked runs before the listener is attached, so it triggers nothing. The call below
        // applies the matching look once.
        switchSinglePath.setChecked(options.isSinglePath());

        // Needed for the starting state, because the listener covers only later toggles.
        updateStrikeThrough(nameText);
        switchSinglePath.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Disabling the name field does not clear it.
                nameText.setEnabled(!isChecked);
                updateStrikeThrough(nameText);
            }
        });

        final Action.BooleanAction action = new Action.BooleanAction() {
            @Override
            public boolean execute() {
                //get name and path
                String path = pathText.getText().toString().trim();

                // All three values are written even while the name field is disabled, so the
                // stored name is whatever text the field still holds.
                options.setPath(path);
                options.setName(nameText.getText().toString().trim());
                options.setSinglePath(switchSinglePath.isChecked());

                // handler reads the updated FileTarget; there is no validation here.
                return handler.execute();
            }
        };
        DialogUtils.setEditorActionListener(pathText, EditorInfo.IME_ACTION_DONE,
                new Action() {
                    @Override
                    public void execute() {
                        if (action.execute())
                            dialog.dismissSafely();
                    }
                });

        //create path picker
        ImageView pickPath = (ImageView) view.findViewById(R.id.imageViewEditPath);
        pickPath.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String path = pathText.getText().toString().trim();

                pathPicker.accept(path, new Action.Consumer() {
                    @Override
                    public void accept(Object o) {
                        String p = (String) o;
                        if (p != null) {
                            pathText.setText(p);
                            ViewBuilder.moveCursorToEnd(pathText);
                        }
                    }
                });
            }
        });

        dialog.setView(view);
        DialogUtils.addAcceptButton(dialog, null, action);
        DialogUtils.addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * Edits search options stored on a DisplayState. The query goes to name, match case to
     * readable, complete word to writable, regex to executable and multi-line to hidden. The regex
     * switch enables multi-line and disables complete word, and submit writes every switch back
     * before calling handler.
     */
    public static void showSearchParams(Context context,
                                        String title,
                                        final DisplayState options,
                                        final Action.BooleanAction handler) {

        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.input_search_params, null);

        //load views
        final ActionEditText edit = (ActionEditText) view.findViewById(R.id.editTextInput);
        edit.setText(options.getName());

        final Switch switchMatchCase = (Switch) view.findViewById(R.id.switchMatchCase);
        // Match case is always editable and is read from the readable flag.
        switchMatchCase.setChecked(options.isReadable());

        final Switch switchCompleteWord = (Switch) view.findViewById(R.id.switchCompleteWord);
        switchCompleteWord.setChecked(options.isWritable());
        // Complete word starts enabled only when the stored regex flag, isExecutable(), is off.
        switchCompleteWord.setEnabled(!options.isExecutable());

        final Switch switchRegex = (Switch) view.findViewById(R.id.switchRegex);
        // The regex switch starts from the executable flag.
        switchRegex.setChecked(options.isExecutable());

        final Switch switchMultiline = (Switch) view.findViewById(R.id.switchMultiLine);
        switchMultiline.setChecked(options.isHidden());
        // Multi-line starts enabled only when regex is on, the opposite of complete word.
        switchMultiline.setEnabled(options.isExecutable());

        // Both dependent switches get their starting strike-through here, because setChecked above
        // ran before any listener was attached.
        updateStrikeThrough(switchCompleteWord, switchMultiline);
        switchRegex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling regex flips both dependent switches so that exactly one of them is
                // enabled at any time, then restyles them.
                switchCompleteWord.setEnabled(!isChecked);
                switchMultiline.setEnabled(isChecked);
                updateStrikeThrough(switchCompleteWord, switchMultiline);
            }
        });

        final Action.BooleanAction action = new Action.BooleanAction() {
            @Override
            public boolean execute() {
                options.setName(edit.getText().toString().trim());
                // A disabled switch still reports its checked state, so a complete-word or
                // multi-line value stays stored even while regex has disabled that switch.
                options.setReadable(switchMatchCase.isChecked());
                options.setWritable(switchCompleteWord.isChecked());
                options.setExecutable(switchRegex.isChecked());
                options.setHidden(switchMultiline.isChecked());

                return handler.execute();
            }
        };

        DialogUtils.setEditorActionListener(edit, EditorInfo.IME_ACTION_DONE,
                new Action() {
                    @Override
                    public void execute() {
                        if (action.execute())
                            dialog.dismissSafely();
                    }
                });

        dialog.setView(view);
        DialogUtils.addAcceptButton(dialog, null, action);
        DialogUtils.addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * Edits an FTP connection: protocol, host, port, transfer mode, user, password, encryption and
     * display name. Protocol is stored as soon as it is picked; the rest is written when
     * submitting, and a bad port stops the submit. Anonymous login is shown as a switch but stored
     * only as the user name anonymous.
     */
    public static void showFtpConnection(Context context,
                                         String title,
                                         final NetworkConnection connection,
                                         boolean editServerType,
                                         final Action.BooleanAction handler,
                                         Action cancel) {

        //create dialog and its components
        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.input_ftp_connection, null);
        // The view is attached before the fields are filled; each field is set directly on its
        // view, so the order does not matter.
        dialog.setView(view);

        //initialize fields
        final FtpConnection ftp = (FtpConnection) connection.getData();
        // Anonymous mode is inferred from the stored user name alone; no separate flag is read
        // here.
        boolean anonymous = "anonymous".equals(ftp.getUser());

        //load views
        final TextView labelType = (TextView) view.findViewById(R.id.textViewType);
        final TextSpinner editType = (TextSpinner) view.findViewById(R.id.spinnerType);

        editType.setItemList(ArrayUtils.asList(FtpProtocol.FTP.getLabel(), FtpProtocol.FTPS.getLabel()));
        // Index 0 is FTP and any other protocol selects index 1, FTPS. The listener below maps
        // positions back in the same 0/1 order.
        editType.setSelectedIndex(ftp.getProtocol() == FtpProtocol.FTP ? 0 : 1);
        editType.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // The protocol row is shown only when editServerType is true. The stored protocol still
        // controls the encryption and anonymous rows either way.
        labelType.setVisibility(editServerType ? View.VISIBLE : View.GONE);
        editType.setVisibility(editServerType ? View.VISIBLE : View.GONE);

        //create edits
        final ActionEditText editServer = (ActionEditText) view.findViewById(R.id.editTextServer);
        editServer.setText(ftp.getHost());
        editServer.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        final ActionEditText editPort = (ActionEditText) view.findViewById(R.id.editTextPort);
        // The port is shown as text and parsed back on submit, where a non-number stops it.
        editPort.setText(String.valueOf(ftp.getPort()));
        editPort.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        final TextSpinner editMode = (TextSpinner) view.findViewById(R.id.spinnerMode);
        editMode.setItemList(ArrayUtils.asList(FtpMode.ACTIVE.getLabel(), FtpMode.PASSIVE.getLabel()));
        // Index 0 is ACTIVE and every other mode shows as PASSIVE; submit maps back the same way.
        editMode.setSelectedIndex(ftp.getMode() == FtpMode.ACTIVE ? 0 : 1);
        editMode.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        final ActionEditText editUser = (ActionEditText) view.findViewById(R.id.editTextUser);
        editUser.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        final TextView labelPass = (TextView) view.findViewById(R.id.textViewPassword);
        final ActionEditText editPass = (ActionEditText) view.findViewById(R.id.editTextPassword);
        editPass.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        final TextView labelEncryption = (TextView) view.findViewById(R.id.textViewEncryption);
        final TextSpinner editEncryption = (TextSpinner) view.findViewById(R.id.spinnerEncryption);

        editEncryption.setItemList(ArrayUtils.asList(FtpEncryption.IMPLICIT
                .getLabel(), FtpEncryption.EXPLICIT.getLabel()));
        // IMPLICIT is index 0 and everything else shows as EXPLICIT.
        editEncryption.setSelectedIndex(ftp.getEncryption() == FtpEncryption.IMPLICIT ? 0 : 1);
        editEncryption.setImeOptions(EditorInfo.IME_ACTION_NEXT);


        //create anonymous switch
        final Switch switchAnonymous = (Switch) view.findViewById(R.id.switchAnonymous);
        // setChecked runs before the switch listener is attached, so the starting user and
        // password state is applied by hand further down.
        switchAnonymous.setChecked(anonymous);
        switchAnonymous.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        //create password hide/show switch
        final Switch switchPassword = (Switch) view.findViewById(R.id.switchPassword);
        switchPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        switchPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    editPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else editPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        //load extra views
        final TextView labelPath = (TextView) view.findViewById(R.id.textViewDirectory);
        final ActionEditText editPath = (ActionEditText) view.findViewById(R.id.editTextDirectory);

        // The directory row is always hidden in this dialog, and submit never reads it.
        labelPath.setVisibility(View.GONE);
        editPath.setVisibility(View.GONE);

        //create edits
        final ActionEditText editName = (ActionEditText) view.findViewById(R.id.editTextName);
        editName.setText(connection.getName());

        // This touches editEncryption and switchAnonymous, so it may only run once they are all
        // looked up.
        final Action updateFields = new Action() {
            @Override
            public void execute() {
                //encryption only for FTPS, anonymous only for FTP
                boolean psw = ftp.getProtocol() == FtpProtocol.FTPS;
                // Reads the protocol from ftp, not from the spinner, so ftp must be updated before
                // each call, as the spinner listener does. Encryption is shown only for FTPS and
                // the anonymous switch only for FTP.
                labelEncryption.setVisibility(psw ? View.VISIBLE : View.GONE);
                editEncryption.setVisibility(psw ? View.VISIBLE : View.GONE);
                switchAnonymous.setVisibility(psw ? View.GONE : View.VISIBLE);
            }
        };

        // Runs once so the rows match the stored protocol before any selection listener exists.
        updateFields.execute();

        editType.setOnTextSpinnerItemSelectedListener(new TextSpinner.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                //get type
                FtpProtocol pt = position == 0 ? FtpProtocol.FTP : FtpProtocol.FTPS;
                //update related fields
                ftp.setProtocol(pt);
                // Picking a type writes the protocol into ftp at once, before accept. The port
                // field is then reset to that protocol's port constant, replacing any custom port
                // typed earlier.
                updateFields.execute();
                //set the protocol's port number
                editPort.setText(String.valueOf(pt.port));
            }
        });

        //create anonymous switch listener
        switchAnonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking locks the user field to the literal anonymous and hides and clears the
                // password. Unchecking restores ftp's stored user and password, not what was typed
                // before. If the stored user was anonymous, unchecking puts anonymous back into
                // the now-enabled field.
                editUser.setEnabled(!isChecked);
                updateStrikeThrough(editUser);
                // Hiding the switch for FTPS does not change its checked state, so the user field
                // stays as it was.
                editUser.setText(isChecked ? "anonymous" : ftp.getUser());

                labelPass.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                editPass.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                switchPassword.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                // setText(null) leaves the field empty, so an anonymous submit stores an empty
                // password.
                editPass.setText(isChecked ? null : ftp.getPassword());
            }
        });

        //set initial values
        editUser.setEnabled(!anonymous);
        // Starting state copied from the listener's body, because the earlier setChecked did not
        // trigger it.
        updateStrikeThrough(editUser);
        editUser.setText(anonymous ? "anonymous" : ftp.getUser());

        labelPass.setVisibility(anonymous ? View.GONE : View.VISIBLE);
        editPass.setVisibility(anonymous ? View.GONE : View.VISIBLE);
        switchPassword.setVisibility(anonymous ? View.GONE : View.VISIBLE);

        editPass.setText(anonymous ? null : ftp.getPassword());

        // Writes name and host first, then parses the port. A non-numeric port returns false with
        // name and host already changed on connection and ftp, and handler is not called; the text
        // 21a fails this way.
        final Action.BooleanAction action = new Action.BooleanAction() {
            @Override
            public boolean execute() {
                //get values
                connection.setName(editName.getText().toString().trim());
                //init connection
                ftp.setHost(editServer.getText().toString().trim());
                try {
                    // parseInt accepts any int, including negatives; no range is checked here.
                    ftp.setPort(Integer.parseInt(editPort.getText().toString().trim()));
                } catch (NumberFormatException e) {
                    return false;
                }
                // The mode comes from the spinner's index at submit time.
                FtpMode mode = editMode.getSelectedIndex() == 0 ? FtpMode.ACTIVE : FtpMode.PASSIVE;
                ftp.setMode(mode);
                ftp.setUser(editUser.getText().toString().trim());
                ftp.setPassword(editPass.getText().toString().trim());
                // Encryption is stored from the spinner even while its row is hidden for plain
                // FTP.
                FtpEncryption encryption = editEncryption.getSelectedIndex() ==
                        0 ? FtpEncryption.IMPLICIT : FtpEncryption.EXPLICIT;
                ftp.setEncryption(encryption);

                // Protocol is not written here because the spinner listener already stored it.
                return handler.execute();
            }
        };
        DialogUtils.setEditorActionListener(editName, EditorInfo.IME_ACTION_DONE,
                new Action() {
                    @Override
                    public void execute() {
                        if (action.execute())
                            dialog.dismissSafely();
                    }
                });


        // cancel goes to the dialog's cancel action; the cancel button itself is added with null.
        DialogUtils.setCancelAction(dialog, cancel);
        DialogUtils.addAcceptButton(dialog, null, action);
        DialogUtils.addCancelButton(dialog, null);
        dialog.show();
    }

    /**
     * Edits a LAN connection: domain, server, user, password, anonymous flag and display name.
     * Anonymous hides and clears user and password, and submit writes every field into the
     * connection's LanConnection before asking handler.
     */
    public static void showLanConnection(Context context,
                                         String title,
                                         final NetworkConnection connection,
                                         final Action.BooleanAction handler,
                                         Action cancel) {

        //create dialog and its components
        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.input_lan_connection, null);

        //initialize fields
        final LanConnection lan = (LanConnection) connection.getData();
        // Unlike the FTP dialog, anonymous is a stored flag on LanConnection.
        boolean anonymous = lan.isAnonymous();

        //create edits
        final ActionEditText editDomain = (ActionEditText) view.findViewById(R.id.editTextDomain);
        editDomain.setText(lan.getDomain());
        editDomain.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        final ActionEditText editServer = (ActionEditText) view.findViewById(R.id.editTextServer);
        editServer.setText(lan.getServer());
        editServer.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        final TextView labelUser = (TextView) view.findViewById(R.id.textViewUser);
        final ActionEditText editUser = (ActionEditText) view.findViewById(R.id.editTextUser);
        editUser.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        final TextView labelPass = (TextView) view.findViewById(R.id.textViewPassword);
        final ActionEditText editPass = (ActionEditText) view.findViewById(R.id.editTextPassword);
        editPass.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        //create anonymous switch
        final Switch switchAnonymous = (Switch) view.findViewById(R.id.switchAnonymous);
        // Set before the listener is attached, so the starting state is applied by hand below.
        switchAnonymous.setChecked(anonymous);
        switchAnonymous.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        //create password hide/show switch
        final Switch switchPassword = (Switch) view.findViewById(R.id.switchPassword);
        switchPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        switchPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    editPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else editPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        //create edits
        final ActionEditText editName = (ActionEditText) view.findViewById(R.id.editTextName);
        editName.setText(connection.getName());


        // The view is set before the anonymous listener; listeners only act on later toggles, so
        // this order has no effect on the starting values.
        dialog.setView(view);
        CompoundButton.OnCheckedChangeListener listener;
        // Checking hides and clears both user and password. Unchecking restores them from lan,
        // that is, from the values stored before the dialog opened.
        switchAnonymous.setOnCheckedChangeListener(listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The user label hides together with its field, unlike the FTP dialog, which only
                // disables it.
                labelUser.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                editUser.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                editUser.setText(isChecked ? null : lan.getUser());

                labelPass.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                editPass.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                switchPassword.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                editPass.setText(isChecked ? null : lan.getPassword());
            }
        });

        //set initial values
        labelUser.setVisibility(anonymous ? View.GONE : View.VISIBLE);
        // Repeats the listener's body for the starting state.
        editUser.setVisibility(anonymous ? View.GONE : View.VISIBLE);
        editUser.setText(anonymous ? null : lan.getUser());

        labelPass.setVisibility(anonymous ? View.GONE : View.VISIBLE);
        editPass.setVisibility(anonymous ? View.GONE : View.VISIBLE);

        switchPassword.setVisibility(anonymous ? View.GONE : View.VISIBLE);
        editPass.setText(anonymous ? null : lan.getPassword());

        // Writes every field into lan, including the anonymous flag. Anonymous connections store
        // an empty user and password because the hidden fields were cleared. Nothing is validated,
        // so the result is whatever handler returns.
        final Action.BooleanAction action = new Action.BooleanAction() {
            @Override
            public boolean execute() {
                //get values
                connection.setName(editName.getText().toString().trim());
                //init connection
                lan.setDomain(editDomain.getText().toString().trim());
                lan.setServer(editServer.getText().toString().trim());
                lan.setUser(editUser.getText().toString().trim());
                lan.setPassword(editPass.getText().toString().trim());
                // The flag is read from the switch at submit time, so toggling back and forth
                // before accepting is fine.
                lan.setAnonymous(switchAnonymous.isChecked());

                return handler.execute();
            }
        };
        DialogUtils.setEditorActionListener(editName, EditorInfo.IME_ACTION_DONE,
                new Action() {
                    @Override
                    public void execute() {
                        if (action.execute())
                            dialog.dismissSafely();
                    }
                });

        // cancel becomes the dialog's cancel action, as in the FTP form.
        DialogUtils.setCancelAction(dialog, cancel);
        DialogUtils.addAcceptButton(dialog, null, action);
        DialogUtils.addCancelButton(dialog, null);
        dialog.show();
    }

    /**
     * Asks for a port number or for a random port. The random choice reaches handler as -1, any
     * other choice as the parsed field value. handler's answer decides whether Done closes the
     * dialog.
     */
    public static void showFtpServerPort(Context context,
                                         String title,
                                         String label,
                                         int port,
                                         int defaultPort,
                                         final Action.Matcher2 handler) {

        //create dialog and its components
        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.input_ftp_server_port, null);
        dialog.setView(view);

        //-1 stands for a random port
        final boolean rnd = port == -1;

        // The switch starts on only when port is exactly -1.
        final Switch switchRandomPort = (Switch) view.findViewById(R.id.switchRandom);
        switchRandomPort.setChecked(rnd);

        //setup labels
        final TextView labelPort = (TextView) view.findViewById(R.id.textViewPort);
        labelPort.setText(label);
        //setup text fields
        final ActionEditText editPort = (ActionEditText) view.findViewById(R.id.editTextPort);
        // The field starts with port, or with defaultPort when the random switch starts on.
        editPort.setText(String.valueOf(rnd ? defaultPort : port));

        // While random is on, the field is disabled and struck through but keeps its text. For
        // port -1 and defaultPort 2121 the field shows 2121, ready to edit if random is turned
        // off.
        editPort.setEnabled(!rnd);
        updateStrikeThrough(editPort);
        //create random port switch listener
        switchRandomPort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Toggling only changes whether the field can be edited; its text stays.
                editPort.setEnabled(!isChecked);
                updateStrikeThrough(editPort);
            }
        });

        final Action.BooleanAction action = new Action.BooleanAction() {
            @Override
            public boolean execute() {
                boolean chk = switchRandomPort.isChecked();
                String vl = editPort.getText().toString().trim();

                //set port
                int port;
                try {
                    // With random checked the field is ignored, and -1 is passed on even if its
                    // text is not a number. Otherwise any value Integer.parseInt accepts,
                    // negatives included, goes to handler; abc or an empty field returns false and
                    // keeps the dialog open.
                    port = chk ? -1 : Integer.parseInt(vl);
                } catch (NumberFormatException e) {
                    return false;
                }

                // The port is passed boxed as an Integer.
                return handler.test(Integer.valueOf(port));
            }
        };
        DialogUtils.setEditorActionListener(editPort, EditorInfo.IME_ACTION_DONE,
                new Action() {
                    @Override
                    public void execute() {
                        if (action.execute())
                            dialog.dismissSafely();
                    }
                });

        DialogUtils.addAcceptButton(dialog, null, action);
        DialogUtils.addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * Builds or edits an FTP server account: enabled switch, name, password with strength rating
     * and home directory. The home directory can come from a picker or a storage volume card. On
     * submit a new BaseUser goes to handler, whose answer decides whether Done closes the dialog.
     */
    public static void showFtpServerUser(Context context,
                                         String title,
                                         BaseUser user,
                                         boolean add,
                                         final Action.BiConsumer pathPicker,
                                         final Action.Matcher2 handler) {

        //create dialog and its components
        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.input_ftp_server_user, null);
        dialog.setView(view);

        final Switch switchEnabled = (Switch) view.findViewById(R.id.switchEnabled);
        // The starting values come from user; user itself is never written.
        switchEnabled.setChecked(user.getEnabled());

        //set user fields
        TextView labelName = (TextView) view.findViewById(R.id.textViewName);
        // The name row is shown only when adding. When editing it is hidden but still holds
        // user.getName(), which is what submit reads.
        labelName.setVisibility(add ? View.VISIBLE : View.GONE);

        final ActionEditText editName = (ActionEditText) view.findViewById(R.id.editTextName);
        editName.setText(user.getName());
        editName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editName.setVisibility(add ? View.VISIBLE : View.GONE);

        final ActionEditText editPass = (ActionEditText) view.findViewById(R.id.editTextPassword);
        // The field starts with the stored password, so the watcher below rates it only once it is
        // edited.
        editPass.setText(user.getPassword());
        editPass.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        //set validator
        final TextView passwordStrength = (TextView) view.findViewById(R.id.textViewPasswordStrength);
        passwordStrength.setText("");

        // The rating here is always on, with the same rules as in showPasswordInput.
        editPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0)
                    passwordStrength.setText("");
                else {
                    //calculate password strength
                    PasswordStrength ps = PasswordStrength.of(s.toString());
                    passwordStrength.setText(ps.getLabel(context));
                    passwordStrength.setTextColor(ps.getColor());

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //create password hide/show switch
        final Switch switchPassword = (Switch) view.findViewById(R.id.switchPassword);
        switchPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    editPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else editPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        final ActionEditText editDirectory = (ActionEditText) view.findViewById(R.id.editTextPath);
        editDirectory.setText(user.getHomeDirectory());
        ViewBuilder.moveCursorToEnd(editDirectory);

        final Action.BooleanAction action = new Action.BooleanAction() {
            @Override
            public boolean execute() {
                //get new user
                BaseUser usr = new BaseUser();
                // A new BaseUser is built, so the passed user is never modified. Only enabled,
                // name, password and home directory are set on it; nothing else from the original
                // is copied.
                usr.setEnabled(switchEnabled.isChecked());
                usr.setName(editName.getText().toString().trim());
                usr.setPassword(editPass.getText().toString().trim());
                usr.setHomeDirectory(editDirectory.getText().toString().trim());

                // The dialog stays open when handler returns false, for example when it rejects
                // the name.
                return handler.test(usr);
            }
        };

        DialogUtils.setEditorActionListener(editDirectory, EditorInfo.IME_ACTION_DONE,
                new Action() {
                    @Override
                    public void execute() {
                        if (action.execute())
                            dialog.dismissSafely();
                    }
                });

        //create path picker
        ImageView pickPath = (ImageView) view.findViewById(R.id.imageViewEditPath);
        pickPath.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String path = editDirectory.getText().toString().trim();

                // pathPicker is called without a null check, so a non-null picker is required. A
                // null pick keeps the typed directory.
                pathPicker.accept(path, new Action.Consumer() {
                    @Override
                    public void accept(Object o) {
                        String p = (String) o;
                        if (p != null) {
                            editDirectory.setText(p);
                            ViewBuilder.moveCursorToEnd(editDirectory);
                        }
                    }
                });
            }
        });


        // Volume cards fill the home directory field with that volume's absolute path.
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearLayoutCards);

        //create paths
        addStoragePaths(layout, new Action.Consumer() {
            @Override
            public void accept(Object o) {
                String path = (String) o;
                editDirectory.setText(path);
                ViewBuilder.moveCursorToEnd(editDirectory);
            }
        });


        DialogUtils.addAcceptButton(dialog, null, action);
        DialogUtils.addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * Asks for a new password twice, optionally with a description, an icon and a
     * do-not-show-again checkbox. The icon is used only when description is non-null and icon is
     * not 0. Submit checks validity, then that both fields match, and only then hands the password
     * to handler.
     */
    public static void showNewPassword(Context context,
                                       String title,
                                       String description,
                                       int icon,
                                       boolean strength,
                                       final Action.Matcher2 handler,
                                       final Action notAgain) {

        //create dialog and its components
        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);

        //add description if it is not null
        if (description != null) {
            //set text
            dialog.setDescription(description);

            //add icon if it is not zero
            if (icon != 0)
                dialog.setDescriptionIcon(AppUiHelper.getDefaultBodyIcon(context, icon));
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.input_new_password, null);

        final ActionEditText password = (ActionEditText) view.findViewById(R.id.editTextPassword);
        // Next on the first field moves focus on, so Done on the confirmation submits.
        password.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        final ActionEditText confirm = (ActionEditText) view.findViewById(R.id.editTextConfirm);
        final TextView passwordStrength = (TextView) view.findViewById(R.id.textViewPasswordStrength);

        passwordStrength.setText("");
        // The strength label is hidden, and no watcher is attached below, when strength is false.
        passwordStrength.setVisibility(strength ? View.VISIBLE : View.GONE);
        //setup not again checkbox
        final CheckBox checkNotAgain = (CheckBox) view.findViewById(R.id.checkBoxNotShowAgain);
        // The checkbox is shown only when notAgain is given; otherwise it is never consulted.
        checkNotAgain.setVisibility(notAgain == null ? View.GONE : View.VISIBLE);

        // Only the first field is rated; the confirmation is not.
        if (strength) {
            password.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0)
                        passwordStrength.setText("");
                    else {
                        //calculate password strength
                        PasswordStrength ps = PasswordStrength.of(s.toString());
                        passwordStrength.setText(ps.getLabel(context));
                        passwordStrength.setTextColor(ps.getColor());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        //create password hide/show switch
        final Switch switchPassword = (Switch) view.findViewById(R.id.switchPassword);
        switchPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Both fields switch together, so the confirmation is always shown the same
                    // way as the password.
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        dialog.setView(view);

        // Order of checks: validity first, then equality, then the checkbox, then handler.
        final Action.BooleanAction action = new Action.BooleanAction() {
            @Override
            public boolean execute() {
                //get passwords
                String pass1 = password.getText().toString().trim();
                String pass2 = confirm.getText().toString().trim();


                // Validity is checked first, so an invalid password fails here even when both
                // fields agree, and no mismatch toast is shown.
                if (!AppUiHelper.isValidPassword(context, pass1))
                    return false;

                // Both sides are trimmed first, so abc followed by a space and abc count as equal.
                if (!pass1.equals(pass2)) {
                    AppUtils.showLongToast(context, context.getString(R.string.password_and_confirmation_not_match));
                    return false;
                }
                //check not show again is checked
                if (notAgain != null && checkNotAgain.isChecked())
                    notAgain.execute();

                // notAgain already ran above, before handler and whatever it returns. A password
                // rejected by handler can still record the choice, and each retried submit runs
                // notAgain again.
                return handler.test(pass1);
            }
        };
        DialogUtils.setEditorActionListener(confirm, EditorInfo.IME_ACTION_DONE,
                new Action() {
                    @Override
                    public void execute() {
                        if (action.execute())
                            dialog.dismissSafely();
                    }
                });

        // Cancelling also honours the checkbox, so the choice is recorded whether the user
        // confirms or backs out.
        DialogUtils.setCancelAction(dialog, new Action() {
            @Override
            public void execute() {
                //check not show again is checked
                if (notAgain != null && checkNotAgain.isChecked())
                    notAgain.execute();
            }
        });

        DialogUtils.addAcceptButton(dialog, null, action);
        DialogUtils.addCancelButton(dialog, null);
        dialog.show();
    }

    /**
     * Password prompt with a message and a cancel callback. Strength rating is off, and handler
     * gets the trimmed text as in showPasswordInput.
     */
    public static void showConfirmedPrompt(Context context,
                                           String title,
                                           String message,
                                           final Action.Matcher2 handler,
                                           Action onCancel) {
        // The prompt label shows message; a null message hides it.
        ExtendedAlertDialog dialog = showPasswordInput(context, title, message, false, handler);
        // The cancel action must be set before show(), which is why showPasswordInput returns the
        // dialog unshown.
        DialogUtils.setCancelAction(dialog, onCancel);
        dialog.show();
    }

    /**
     * Asks for a single path below a message. The path can be typed, picked or set from a storage
     * volume card, and handler receives the trimmed path and decides by its return value whether
     * the input is accepted. cancel runs when the dialog is cancelled.
     */
    public static void showPathDialog(Context context,
                                      String title,
                                      String message,
                                      String pathPrompt,
                                      String path,
                                      final Action.BiConsumer pathPicker,
                                      final Action.Matcher2 handler,
                                      Action cancel) {
        //create dialog and its components
        final ExtendedAlertDialog dialog = ExtendedAlertDialog.createWithMessage(context,
                title, message);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.input_path, null);
        // 10dp of padding on every side, added in code around the inflated layout.
        int padding = AppUtils.dpToPx(context.getResources(), 10);
        view.setPadding(padding, padding, padding, padding);

        //load views
        TextView labelPath = (TextView) view.findViewById(R.id.textViewPathTitle);
        labelPath.setText(pathPrompt == null ? context.getString(R.string.path) : pathPrompt);

        final ActionEditText editPath = (ActionEditText) view.
                findViewById(R.id.editTextPath);

        editPath.setText(path);
        //put cursor at end of text
        ViewBuilder.moveCursorToEnd(editPath);

        DialogUtils.setEditorActionListener(editPath, EditorInfo.IME_ACTION_DONE,
                new Action() {
                    @Override
                    public void execute() {
                        //get path
                        String path = editPath.getText().toString().trim();
                        if (handler.test(path))
                            dialog.dismissSafely();
                    }
                });

        //create path picker
        ImageView pickPath = (ImageView) view.findViewById(R.id.imageViewEditPath);
        pickPath.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A null pathPicker leaves the icon inert, as in the name-and-path dialog.
                if (pathPicker != null) {
                    String path = editPath.getText().toString().trim();

                    pathPicker.accept(path, new Action.Consumer() {
                        @Override
                        public void accept(Object o) {
                            String p = (String) o;
                            if (p != null) {
                                editPath.setText(p);
                                ViewBuilder.moveCursorToEnd(editPath);
                            }
                        }
                    });
                }
            }
        });


        LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearLayoutCards);

        //create paths
        addStoragePaths(layout, new Action.Consumer() {
            @Override
            public void accept(Object o) {
                String path = (String) o;
                editPath.setText(path);
                ViewBuilder.moveCursorToEnd(editPath);
            }
        });


        // The fields are read only when submitting, so attaching the view last changes nothing.
        dialog.setView(view);

        final Action.BooleanAction action = new Action.BooleanAction() {
            @Override
            public boolean execute() {
                //get path
                String path = editPath.getText().toString().trim();
                return handler.test(path);
            }
        };

        DialogUtils.addAcceptButton(dialog, null, action);
        // cancel is set as the dialog's cancel action; the cancel button gets null.
        DialogUtils.setCancelAction(dialog, cancel);
        DialogUtils.addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * Same as showChoiceList but passes true as the flag to showIndexedChoiceDialogAt. handler
     * receives that call's result; what it contains is decided there.
     */
    public static void showMultiChoiceList(Context context,
                                           String title,
                                           List<String> entries,
                                           int index,
                                           Action.Matcher2 handler) {
        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);
        // index is the starting row; handler is passed through unchanged.
        DialogUtils.showIndexedChoiceDialogAt(dialog, entries, index, true, handler, null);
    }

    /**
     * One-line value dialog: passes 1 as mlat, so the field gets neither fixed lines nor top
     * gravity.
     */
    public static void showValueInput(Context context,
                                      String title,
                                      String prompt,
                                      String name,
                                      boolean selectAll,
                                      final Action.Matcher2 handler) {
        // The other arguments are passed through unchanged.
        showValueDialog(context, title, prompt, 1, name, selectAll, handler);
    }

    /**
     * Asks for one text value, optionally over several lines (mlat). Done and the accept button
     * both pass the trimmed text to handler. Done closes the dialog only on a true result.
     */
    public static void showValueDialog(Context context,
                                       String title,
                                       String prompt,
                                       int mlat,
                                       String name,
                                       boolean selectAll,
                                       final Action.Matcher2 handler) {
        //create dialog and its components
        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.input_value, null);
        dialog.setView(view);

        //load views
        TextView label = (TextView) view.findViewById(R.id.textViewValueTitle);
        // A null prompt hides the label.
        label.setText(prompt);
        label.setVisibility(prompt != null ? View.VISIBLE : View.GONE);

        //create name
        final ActionEditText editValue = (ActionEditText) view.findViewById(R.id.editTextValue);
        //set inline property
        editValue.setSingleLine(false);
        //check if multiline
        if (mlat > 1) {
            //set lines
            editValue.setLines(mlat);
            // With mlat above 1 the field is fixed at that many lines and text starts at the top.
            // With 1 or less it keeps its default height but still wraps, since single-line mode
            // was turned off just above.
            editValue.setGravity(Gravity.TOP);
        }

        // The starting text is set before the select-all setup below, which applies only when this
        // text is not blank and selectAll is true.
        editValue.setText(name);
        DialogUtils.setEditorActionListener(editValue, EditorInfo.IME_ACTION_DONE,
                new Action() {
                    @Override
                    public void execute() {
                        //get name
                        String name = editValue.getText().toString().trim();
                        // The local name shadows the parameter and holds the trimmed current text.
                        if (handler.test(name))
                            dialog.dismissSafely();
                    }
                });

        //setup value field
        ViewBuilder.setupValueField(editValue);
        //select all if allow to do so
        if (!AppUtils.isBlank(name) && selectAll)
            ViewBuilder.setSelectAllOnFocus(editValue, true);


        // Same read-and-test as the Done key, used by the accept button.
        final Action.BooleanAction action = new Action.BooleanAction() {
            @Override
            public boolean execute() {
                //get name
                String name = editValue.getText().toString().trim();
                return handler.test(name);
            }
        };

        DialogUtils.addAcceptButton(dialog, null, action);
        DialogUtils.addCancelButton(dialog, null);
        dialog.show();
    }

    /**
     * Turns the index picked in the level list back into a CompressionLevel and applies it at
     * once: it updates the picker's label and stores the level in the picker's options. levels
     * must be the same array, in the same order, that built the list.
     */
    private static class LevelSelectListener implements Action.Matcher2 {

        private final LevelPickerClickListener picker;
        private final CompressionLevel[] levels;

        public boolean selectIndex(Integer i) {
            // Auto-unboxes the index; an index outside levels would throw
            // ArrayIndexOutOfBoundsException.
            CompressionLevel level = levels[i];
            //update all data
            picker.label.setText(ArchiveOptions.describeLevel(picker.context, level));
            picker.options.setLevel(level);
            return true;
        }

        public LevelSelectListener(LevelPickerClickListener picker, CompressionLevel[] levels) {
            this.picker = picker;
            this.levels = levels;
        }

        @Override
        public boolean test(Object o) {
            return selectIndex((Integer) o);
        }

    }

    /**
     * Click handler for the level row. It keeps context, options and the label so
     * LevelSelectListener can reach them through its picker reference; that access works because
     * both classes are nested in InputDialogs.
     */
    private static class LevelPickerClickListener extends DebouncedClickListener {
        private final Context context;
        private final ArchiveOptions options;
        private final TextView label;

        public LevelPickerClickListener(Context context,
                                        ArchiveOptions options,
                                        TextView label) {
            this.context = context;
            this.options = options;
            this.label = label;
        }

        @Override
        public void onDebouncedClick(View v) {
            // The list is rebuilt on every click, so the preselected row follows the level stored
            // by the previous pick. If options holds no matching level, index stays 0 and the
            // first level is preselected.
            final CompressionLevel[] levels = CompressionLevel.values();
            List<String> tl = new ArrayList<>();

            int index = 0;
            for (int i = 0; i < levels.length; i++) {
                CompressionLevel level = levels[i];
                tl.add(ArchiveOptions.describeLevel(context, level));
                if (level == options.getLevel())
                    index = i;
            }

            // The listener receives the same levels array used to build the labels, which keeps
            // list positions and levels aligned.
            showChoiceList(context, context.getString(R.string.compression_level), tl,
                    index, new LevelSelectListener(this, levels));
        }
    }
}
