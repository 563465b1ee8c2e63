/*
 * Builds alert dialogs that keep their title, message, description, icon, buttons and listeners in
 * fields, so they can be read back or copied into another dialog through copyFrom. The static
 * create methods read theme attributes and wrap the context. The private constructor then inflates
 * a layout with a message view, a description view and a container that takes the place of the
 * stock content view. The list and grid helpers build adapters and place their views in that
 * container. Showing, hiding, canceling and dismissing all go through guarded, synchronized
 * overrides that use the canceled and dismissed flags, so a dialog that has been canceled or
 * dismissed never shows again and its listeners fire at most once. An optional DialogFactory
 * builds a follow-up dialog, which is shown as soon as this one appears.
 */
package app.files2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.browser.ActionItem;
import app.browser.DialogButton;
import app.browser.ListEntry;
import app.common.AttachState;
import chooser.ChoiceAdapter;
import chooser.ItemListAdapter;

public class ExtendedAlertDialog extends AlertDialog {
    /**
     * Kept here so copyFrom can pass the cancelable setting on to another dialog.
     */
    private boolean cancelable;
    private BackPressListener backListener;
    /**
     * Builds the next dialog in a chain; show() clears it only after that next dialog is really
     * showing.
     */
    private DialogFactory factory;
    private String description;
    private Drawable icon;
    private String message;
    private String title;
    private DialogButton positiveButton;
    private DialogButton negativeButton;
    private DialogButton neutralButton;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnShowListener showListener;
    private DismissListener dismissListener;
    /**
     * Once either canceled or dismissed is set, it is never cleared, so the dialog stays closed
     * for good.
     */
    private boolean canceled;
    private boolean dismissed;
    /**
     * Set by hide() so repeated hides do nothing; cleared by a successful show, by cancel and by
     * dismissSafely.
     */
    private boolean hidePending;
    /**
     * Theme resource id for the button background; 0 means the buttons keep their default look.
     */
    private final int buttonTint;
    private final int listSelector;
    /**
     * Decides which side of the message and description texts an icon goes on.
     */
    private boolean rtlLayout;
    private final boolean darkTheme;
    private final LinearLayout container;
    private final TextView descriptionView;
    private final TextView messageView;
    /**
     * Updated only by the attach and detach callbacks.
     */
    private AttachState windowState = AttachState.NONE;

    private ExtendedAlertDialog(Context context, int listSelector, int buttonTint, boolean darkTheme) {
        super(context);
        this.listSelector = listSelector;
        this.buttonTint = buttonTint;
        this.darkTheme = darkTheme;
        this.rtlLayout = AppUtils.isRtlContext(context);

        setCancelable(true);
        // This is registered on the superclass because the overridden setOnShowListener only
        // stores the caller's listener. So the tinting below runs on every show, and the caller's
        // listener is called separately from show().
        super.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // A theme without a button background attribute gives 0, so the buttons are left
                // alone.
                if(buttonTint == 0) return;
                Button b1 = getButton(DialogInterface.BUTTON_POSITIVE);
                Button b2 = getButton(DialogInterface.BUTTON_NEGATIVE);
                Button b3 = getButton(DialogInterface.BUTTON_NEUTRAL);

                // A button that has never been configured can come back null, so each one is
                // checked before it is styled.
                for (Button b : new Button[] { b1, b2, b3 })
                    if(b != null) AppUtils.setViewBackgroundRes(b, buttonTint);
            }
        });

        View dialogView = View.inflate(context, LayoutIds.dialog_view, null);

        descriptionView = (TextView) dialogView.findViewById(ViewIds.description);
        messageView = (TextView) dialogView.findViewById(ViewIds.message);
        container = (LinearLayout) dialogView.findViewById(ViewIds.container);

        // setView is overridden to fill the inner container, so the whole inflated layout must go
        // through super.setView.
        super.setView(dialogView);
        // Starts with both text views GONE, so an empty description or message takes no space
        // until one is set.
        this.setDescription(null);
        this.setMessage(null);
    }

    /**
     * With AUTO_FIT, the number of columns depends on the available width divided by columnWidth.
     * For example, a width of 600 px and a columnWidth of 200 give three columns.
     */
    public GridView newGridView(int choiceMode, int columnWidth) {
        GridView gv = new GridView(getContext());
        gv.setChoiceMode(choiceMode);
        gv.setCacheColorHint(AppUtils.getColorCompat(getContext(), AppColors.transparent));
        gv.setGravity(Gravity.CENTER);
        gv.setNumColumns(GridView.AUTO_FIT);
        gv.setColumnWidth(columnWidth);
        // A selector of 0 means the theme supplied none, so the grid keeps the platform default.
        if (listSelector != 0) gv.setSelector(listSelector);
        return gv;
    }

    public ListView newListView(int choiceMode) {
        ListView lv = new ListView(getContext());
        lv.setChoiceMode(choiceMode);
        lv.setCacheColorHint(AppUtils.getColorCompat(getContext(), AppColors.transparent));
        if (listSelector != 0) lv.setSelector(listSelector);
        return lv;
    }

    public void setMessageIcon(Drawable icon) {
        // The icon goes on the leading side: on the left in left-to-right layouts and on the right
        // in right-to-left layouts.
        messageView.setCompoundDrawablesWithIntrinsicBounds(rtlLayout ? null : icon, null, rtlLayout ? icon : null, null);
        messageView.setCompoundDrawablePadding(AppUtils.dpToPx(getContext().getResources(), 10));
    }

    /**
     * Copies only the mirrored fields; any view placed in the container is not carried over. A
     * null source does nothing, and null buttons in the source hide the matching buttons here.
     */
    public void copyFrom(ExtendedAlertDialog info) {
        if(info == null) return;
        setIcon(info.icon);
        setTitle(info.title);
        setMessage(info.message);
        setDescription(info.description);
        setButtonInfo(BUTTON_POSITIVE, info.positiveButton);
        setButtonInfo(BUTTON_NEGATIVE, info.negativeButton);
        setButtonInfo(BUTTON_NEUTRAL, info.neutralButton);
        setCancelable(info.cancelable);
        setOnShowListener(info.showListener);
        setOnCancelListener(info.cancelListener);
        setDismissListener(info.dismissListener);
        setBackListener(info.backListener);
        setFactory(info.factory);
    }

    /**
     * An iconResId of 0 means no icon is set.
     */
    public static ExtendedAlertDialog createWithIconResId(Context ctx, String title, String message, int iconResId) {
        ExtendedAlertDialog dialog = createWithMessage(ctx, title, message);
        if (iconResId != 0) {
            dialog.setIcon(AppUtils.getDrawableCompat(ctx, iconResId));
        }
        return dialog;
    }

    public static ExtendedAlertDialog create(Context context, String title) {
        // Each attribute that is missing falls back to 0 or false. Later checks read these values
        // as "no theme", "no selector", "no button background" and "not dark".
        AttrIndex attr = new AttrIndex(ResourceAttrs.dialogTheme, ResourceAttrs.dialogListSelector, ResourceAttrs.dialogButtonBackgroundState, ResourceAttrs.darkDialog);
        TypedArray a = context.obtainStyledAttributes(attr.attrs);
        int themeResId = a.getResourceId(attr.nextIndex(), 0);
        int listSelector = a.getResourceId(attr.nextIndex(), 0);
        int buttonTint = a.getResourceId(attr.nextIndex(), 0);
        boolean darkTheme = a.getBoolean(attr.nextIndex(), false);
        a.recycle();

        // The context is wrapped only when the theme names a dialog theme; otherwise the caller's
        // context is used as it is.
        Context dialogContext = themeResId != 0 ? new ContextThemeWrapper(context, themeResId) : context;

        ExtendedAlertDialog dialog = new ExtendedAlertDialog(dialogContext, listSelector, buttonTint, darkTheme);
        if (title != null) dialog.setTitle(title);
        return dialog;
    }

    public static ExtendedAlertDialog createWithMessage(Context ctx, String title, String message) {
        ExtendedAlertDialog dialog = create(ctx, title);
        if (message != null) {
            dialog.setMessage(message);
        }
        return dialog;
    }

    public static ExtendedAlertDialog createWithIconDrawable(Context ctx, String title, String message, Drawable icon) {
        ExtendedAlertDialog dialog = createWithMessage(ctx, title, message);
        if (icon != null)
            dialog.setIcon(icon);
        return dialog;
    }

    /**
     * Runs only once. A runtime exception from the framework dismiss, for example when the window
     * is already gone, is swallowed, and the dismiss listener is still called after it.
     */
    public synchronized void dismissSafely() {
        if (dismissed) return;
        dismissed = true;
        hidePending = false;
        try { super.dismiss(); } catch (RuntimeException ignored) { }

        if(this.dismissListener != null) this.dismissListener.onDismissed(this);
    }

    /**
     * Order matters here: set the flag, let the framework cancel, notify the cancel listener, then
     * close the window through dismissSafely, which calls the dismiss listener. A cancel after
     * dismissal returns early, so no cancel callback follows a dismiss.
     */
    @Override
    public synchronized void cancel() {
        if (isCanceledOrDismissed()) return;
        canceled = true;
        hidePending = false;
        try { super.cancel(); } catch (RuntimeException ignored) { }

        if(this.cancelListener != null) this.cancelListener.onCancel(this);
        dismissSafely();
    }

    // Dismissal only happens through dismissSafely()
    @Override
    public void dismiss() {
    }

    /**
     * Both flags are one-way, so once this returns true it keeps returning true.
     */
    public boolean isCanceledOrDismissed() {
        return canceled || dismissed;
    }

    @Override
    public boolean isShowing() {
        // The flags take priority over the framework state, so the dialog reports not showing even
        // when the framework dismiss threw an exception.
        return !isCanceledOrDismissed() && super.isShowing();
    }

    @Override
    public synchronized void hide() {
        // Hiding keeps the window and leaves both flags unset, so a later show() can bring the
        // same dialog back.
        if (isCanceledOrDismissed() || hidePending) return;
        hidePending = true;
        super.hide();
    }

    /**
     * Also requires the decor view to be VISIBLE, which is not the case after hide().
     */
    public boolean isWindowVisible() {
        return isShowing() &&
                getWindow() != null &&
                getWindow().getDecorView() != null &&
                getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }

    @Override
    public synchronized void show() {
        if (isCanceledOrDismissed()) return;
        // Exceptions from the framework show are swallowed. The isShowing() check below then
        // decides whether the listener and the factory run.
        try { super.show(); } catch (RuntimeException ignored) { }
        if(isShowing()) {
            hidePending = false;
            if(showListener != null) showListener.onShow(this);
            // Chain the follow-up dialog; keep the factory until it actually shows
            if(factory != null) {
                ExtendedAlertDialog next = factory.create(this);
                next.show();
                // If the follow-up dialog fails to show, the factory is kept, so the next
                // successful show() of this dialog builds and tries a new one.
                if(next.isShowing()) factory = null;
            }
        }
    }

    /**
     * Manages single selection by hand: a click clears the selection on every entry, selects the
     * clicked one and refreshes it before calling the listener.
     */
    public ChoiceAdapter createGridView(List<ListEntry> entries, int columnWidth, final AdapterView.OnItemClickListener listener) {
        GridView gv = newGridView(GridView.CHOICE_MODE_SINGLE, columnWidth);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ListEntry clickedEntry = (ListEntry) adapterView.getItemAtPosition(position);
                // A click on an entry that is not visible is ignored completely, and the listener
                // is not called.
                if(!clickedEntry.isVisible()) return;
                // Loops over a snapshot, so the loop is not disturbed if the list changes while
                // entries are being deselected.
                for (ListEntry grid : new ArrayList<ListEntry>(entries)) grid.setSelected(false);
                clickedEntry.setSelected(true);
                clickedEntry.refresh();
                listener.onItemClick(adapterView, view, position, id);
            }
        });

        ChoiceAdapter adapter = new ChoiceAdapter(gv, entries);
        // Every entry is given the adapter before the grid is bound to it.
        for (ListEntry entry : entries) entry.setAdapter(adapter);
        gv.setAdapter(adapter);
        setContentListView(gv);
        return adapter;
    }

    /**
     * A null buttonInfo goes through setButton with a null title, which hides that button.
     */
    public void setButtonInfo(int which, DialogButton buttonInfo) {
        if(buttonInfo != null)
            setButton(which, buttonInfo.getTitle(), buttonInfo.getListener());
        else setButton(which, null, (OnClickListener) null);
    }

    /**
     * A selectedIndex of -1 or lower uses the plain item layout with no check marks. A value of 0
     * or more uses the single-choice layout, checks that row and scrolls to it. For example, 2
     * checks and shows the third option.
     */
    public ArrayAdapter createChoiceList(List<String> options, int selectedIndex, final AdapterView.OnItemClickListener listener) {
        ListView selectOption = newListView(ListView.CHOICE_MODE_SINGLE);
        selectOption.setOnItemClickListener(listener);
        int listViewLayout = selectedIndex > -1 ? android.R.layout.select_dialog_singlechoice : android.R.layout.select_dialog_item;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), listViewLayout, android.R.id.text1, options);
        selectOption.setAdapter(adapter);
        if(selectedIndex > -1) {
            selectOption.setItemChecked(selectedIndex, true);
            selectOption.setSelection(selectedIndex);
        }

        setContentListView(selectOption);
        return adapter;
    }

    public void setDescriptionIcon(Drawable icon) {
        descriptionView.setCompoundDrawablesWithIntrinsicBounds(rtlLayout ? null : icon, null, rtlLayout ? icon : null, null);
        descriptionView.setCompoundDrawablePadding(AppUtils.dpToPx(getContext().getResources(), 10));
    }

    /**
     * Builds a list of plain text rows with no visible selection highlight; each row's text is
     * forced to 14 sp whenever the row is bound.
     */
    public ArrayAdapter createArrayAdapterList(List<String> options) {
        ListView selectOption = newListView(ListView.CHOICE_MODE_SINGLE);
        selectOption.setSelector(AppColors.transparent);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_item, android.R.id.text1, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setTextSize(14);
                return view;
            }
        };

        selectOption.setAdapter(adapter);
        setContentListView(selectOption);
        return adapter;
    }

    /**
     * The list has no choice mode and a transparent selector, so rows do not stay highlighted.
     * Each item is given the adapter before binding.
     */
    public ItemListAdapter createListView(List<ActionItem> items) {
        ListView list = newListView(ListView.CHOICE_MODE_NONE);
        list.setSelector(AppColors.transparent);

        ItemListAdapter adapter = new ItemListAdapter(list, items);
        for (ActionItem item : items)
            item.setAdapter(adapter);
        list.setAdapter(adapter);
        setContentListView(list);
        return adapter;
    }

    /**
     * Same selection handling as createGridView, but on a single-column list; here the listener
     * may be null.
     */
    public ChoiceAdapter createSelectableList(List<ListEntry> items, final AdapterView.OnItemClickListener listener) {
        ListView lv = newListView(ListView.CHOICE_MODE_SINGLE);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ListEntry clicked = (ListEntry) adapterView.getItemAtPosition(position);
                if(!clicked.isVisible()) return;
                for (ListEntry item : new ArrayList<ListEntry>(items)) item.setSelected(false);
                clicked.setSelected(true);
                clicked.refresh();
                if(listener != null) listener.onItemClick(adapterView, view, position, id);
            }
        });

        ChoiceAdapter adapter = new ChoiceAdapter(lv, items);
        for (ListEntry item : items) item.setAdapter(adapter);
        lv.setAdapter(adapter);
        setContentListView(lv);
        return adapter;
    }

    public LinearLayout getContainer() {
        return container;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        windowState = AttachState.ATTACHED;
    }

    @Override
    public void onBackPressed() {
        // A back listener replaces the default handling completely. Without one, the framework
        // default runs.
        if(backListener != null) backListener.onBack(this);
        else super.onBackPressed();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        windowState = AttachState.DETACHED;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null hides the view. The stored copy is a plain String, so any text styling is lost in
     * getDescription and copyFrom.
     */
    public void setDescription(CharSequence desc) {
        descriptionView.setText(desc);
        descriptionView.setVisibility(desc != null ? View.VISIBLE : View.GONE);
        this.description = desc != null ? desc.toString() : null;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public void setIcon(Drawable icon) {
        super.setIcon(icon);
        this.icon = icon;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(CharSequence message) {
        // Null hides the view. As with the description, the stored copy drops any text styling.
        messageView.setText(message);
        messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
        this.message = message != null ? message.toString() : null;
    }

    public DialogButton getNegativeButton() {
        return negativeButton;
    }

    public DialogButton getNeutralButton() {
        return neutralButton;
    }

    public DialogFactory getFactory() {
        return factory;
    }

    public DialogButton getPositiveButton() {
        return positiveButton;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is also mirrored as a String, so getTitle can return it and copyFrom can copy
        // it.
        super.setTitle(title);
        this.title = title != null ? title.toString() : null;
    }

    public boolean isActivityAlive() {
        return AppUtils.isActivityAlive(getContext());
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        this.cancelable = flag;
    }

    /**
     * A button is real only when it has both a title and a listener. Otherwise the framework gets
     * empty text with no listener, and the button, if it already exists, is hidden. getButton
     * returns null before the dialog is created, so at that stage only the stored button info
     * changes.
     */
    @Override
    public void setButton(int which, CharSequence text, OnClickListener listener) {
        DialogButton buttonInfo = buildButtonInfo(which, text, listener);
        if(buttonInfo != null) super.setButton(which, buttonInfo.getTitle(), buttonInfo.getListener());
        else super.setButton(which, "", (OnClickListener) null);

        Button b = getButton(which);
        if(b != null) b.setVisibility(buttonInfo != null ? View.VISIBLE : View.GONE);

        // Keeps the button info in step with the framework buttons for the getters and for
        // copyFrom; any other value of which changes no field.
        switch (which) {
            case BUTTON_POSITIVE: positiveButton = buttonInfo; break;
            case BUTTON_NEGATIVE: negativeButton = buttonInfo; break;
            case BUTTON_NEUTRAL: neutralButton = buttonInfo; break;
        }
    }

    @Override
    public void setButton(int which, CharSequence text, Message msg) {

    }

    public void setContentListView(AbsListView lv) {
        setView(lv);
    }

    // Custom views go into the container below the message
    @Override
    public void setView(View view) {
        // Only one custom view is held at a time; setting a new one replaces the earlier one, and
        // it fills the container.
        container.removeAllViews();
        container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setNegativeButton(String title, OnClickListener listener) {
        this.setButton(BUTTON_NEGATIVE, title, listener);
    }

    public void setNeutralButton(String title, OnClickListener listener) {
        this.setButton(BUTTON_NEUTRAL, title, listener);
    }

    public void setPositiveButton(String title, OnClickListener listener) {
        this.setButton(BUTTON_POSITIVE, title, listener);
    }

    @Override
    public void setDismissMessage(Message msg) {

    }

    @Override
    public void setOnCancelListener(OnCancelListener cancelListener) {
        // Stored only, not passed to the framework; cancel() calls it once, after the framework
        // cancel.
        this.cancelListener = cancelListener;
    }

    @Override
    public void setOnDismissListener(OnDismissListener dismissListener) {

    }

    @Override
    public void setOnShowListener(OnShowListener showListener) {
        // Stored only; show() calls it after a successful show, separately from the button-tint
        // listener that the constructor set on the superclass.
        this.showListener = showListener;
    }

    public void setBackListener(BackPressListener backListener) {
        this.backListener = backListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setFactory(DialogFactory factory) {
        this.factory = factory;
    }

    private DialogButton buildButtonInfo(int which, CharSequence title, OnClickListener listener) {
        // Returns null unless there is both a title and a listener; setButton reads null as "hide
        // this button".
        if(title == null  || listener == null) return null;
        return new DialogButton(title, listener);
    }

    /**
     * Called instead of the default back handling whenever it is set.
     */
    public interface BackPressListener {
        void onBack(DialogInterface dialog);
    }

    /**
     * Gets the dialog that has just been shown and returns the dialog to show next.
     */
    public interface DialogFactory {
        ExtendedAlertDialog create(DialogInterface previousDialog);
    }

    /**
     * Called once, from dismissSafely, after the window has been asked to close.
     */
    public interface DismissListener {
        void onDismissed(DialogInterface dialog);
    }
}
