package com.torvazo.fsexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.analysis.BaseExplorerFragment;
import app.analyzer.FileActions;
import app.analyzer.TaskRegistry;
import app.browser.BrowsableItem;
import app.chooser2.ChooserFragment;
import app.common.ChooserSession;
import app.model.LibraryType;
import app.explorer.LinkedEntry;
import app.explorer.ProfileEntry;
import app.explorer.SessionEntry;
import app.model.SettingKey;
import com.torvazo.common.comps.ChooserView;

/** What the job tests do on the screen as a user does it: start, tap, type, wait and read. */
public final class JobUi {

    private JobUi() {
    }

    /** Starts MainActivity as the launcher does, with the given view-type (or none) in its intent. */
    public static MainActivity open(LibraryType type) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (type != null) intent.putExtra("view-type", type);
        return start(intent);
    }

    public static MainActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return main;
    }

    /** Lets the main looper and the app's worker threads run for a while. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pause(10);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets background threads and the main looper run until the condition holds (15 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            pause(20);
        }
        throw new AssertionError("timed out: " + what + "; toast: " + ShadowToast.getTextOfLatestToast()
                + "; dialog: " + dialogText());
    }

    public static View find(View root, Predicate<View> test) {
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The visible view whose text is the given one (hidden branches are passed over). */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts below the view, one per line. */
    public static String describe(View root) {
        StringBuilder out = new StringBuilder();
        find(root, v -> {
            if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
            return false;
        });
        return out.toString();
    }

    /** The latest dialog while it shows. */
    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        if (!dialog.isShowing()) throw new AssertionError("no dialog shows");
        return (AlertDialog) dialog;
    }

    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? describe(dialog.getWindow().getDecorView()) : "";
    }

    /** Types into the latest dialog's field with the given id, or its first field when the id is 0. */
    public static void type(int id, String text) {
        View root = dialog().getWindow().getDecorView();
        TextView field = id != 0 ? root.findViewById(id) : (TextView) find(root, v -> v instanceof EditText);
        assertNotNull("no field " + id, field);
        field.setText(text);
    }

    public static void pressOk() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The windows on the screen, the topmost last (dialogs and popups included). */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the list row, popup entry or button showing the text in the topmost window that has it. */
    public static void tapText(String text) {
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            View found = findText(windows.get(w), text);
            if (found == null) continue;
            for (View v = found; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    settle();
                    return;
                }
                if (v.isClickable() && v.hasOnClickListeners()) {
                    v.performClick();
                    settle();
                    return;
                }
            }
            throw new AssertionError("nothing to tap at " + text);
        }
        throw new AssertionError("no " + text + " on screen");
    }

    /** Taps the header icon (toolbar entry) of the activity whose menu entry has the given title. */
    public static void tapIcon(android.app.Activity host, String title) {
        View icon = find(host.getWindow().getDecorView(), v -> v.getTag() instanceof app.browser.MenuItem
                && title.contentEquals(((app.browser.MenuItem) v.getTag()).getTitle()) && v.isShown());
        assertNotNull("no icon " + title, icon);
        icon.performClick();
        settle();
    }

    /** Taps the toolbar's "more" icon and then the entry of its drop-down. */
    public static void tapMore(android.app.Activity host, int entryRes) {
        tapIcon(host, host.getString(R.string.more));
        tapText(host.getString(entryRes));
    }

    /** Clicks a group entry of the drawer (e.g. CONFIG). */
    public static void clickDrawerGroup(MainActivity main, LibraryType type) {
        ExpandableListView navMenu = main.findViewById(R.id.nav_menu);
        for (int i = 0; i < navMenu.getExpandableListAdapter().getGroupCount(); i++) {
            if (((ProfileEntry) navMenu.getExpandableListAdapter().getGroup(i)).getProtocol() == type) {
                navMenu.performItemClick(null, navMenu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + type);
    }

    /** Clicks the row of a setting in the settings view. */
    public static void clickSetting(MainActivity main, SettingKey key) {
        ListView list = (ListView) main.getFragment().getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((LinkedEntry) list.getAdapter().getItem(i)).getLink() == key) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no setting " + key);
    }

    /** Clicks a child entry of the drawer (e.g. LOCAL > RECYCLE_BIN). */
    public static void clickDrawerChild(MainActivity main, LibraryType type) {
        ExpandableListView navMenu = main.findViewById(R.id.nav_menu);
        for (int g = 0; g < navMenu.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < navMenu.getExpandableListAdapter().getChildrenCount(g); c++) {
                Object child = navMenu.getExpandableListAdapter().getChild(g, c);
                if (child instanceof SessionEntry && ((SessionEntry) child).getProtocol() == type) {
                    navMenu.expandGroup(g);
                    int flat = navMenu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    navMenu.performItemClick(null, flat, c);
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no drawer entry " + type);
    }

    /**
     * Answers the app's own file or folder picker that the activity started for a result: taps the
     * rows named in turn (a folder opens, a file is picked), then Done, and hands the result back.
     */
    public static void pick(android.app.Activity host, String... rows) {
        Intent request = shadowOf(host).getNextStartedActivity();
        assertNotNull("no picker started", request);
        org.robolectric.android.controller.ActivityController<ChooserActivity> controller =
                Robolectric.buildActivity(ChooserActivity.class, request).setup();
        ChooserActivity chooser = controller.get();
        settle();
        ChooserView view = (ChooserView) find(chooser.getWindow().getDecorView(), v -> v instanceof ChooserView);
        assertNotNull("no list in the picker", view);
        for (String row : rows) {
            waitFor("picker row " + row, () -> names(view).contains(row));
            android.widget.AbsListView list = view.getCurrentAbsListView();
            for (int i = 0; i < list.getCount(); i++) {
                BrowsableItem item = (BrowsableItem) list.getItemAtPosition(i);
                if (row.equals(item.getFullName())) {
                    list.performItemClick(null, i, i);
                    settle();
                    if (item.isDirectory()) {
                        waitFor("picker opens " + row, () -> view.isLoadCompleted()
                                && row.equals(view.getCurrentItem().getFullName()));
                    }
                    break;
                }
            }
        }
        chooser.findViewById(R.id.footBarDone).performClick();
        settle();
        shadowOf(host).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        controller.pause().stop().destroy();
        settle();
    }

    /** The item menus' builder (app.analyzer.FileActions) of a list view. */
    public static FileActions fileActions(ChooserFragment fragment) {
        try {
            java.lang.reflect.Field f = BaseExplorerFragment.class.getDeclaredField("fileLoader");
            f.setAccessible(true);
            return (FileActions) f.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the view lists the names, then gives their items in that order. */
    public static BrowsableItem[] items(ChooserView view, String... names) {
        waitFor("listed " + Arrays.toString(names), () -> names(view).containsAll(Arrays.asList(names)));
        List<BrowsableItem> found = new ArrayList<>();
        for (String name : names) {
            for (BrowsableItem item : view.getItems()) {
                if (item.getFullName().equals(name)) found.add(item);
            }
        }
        assertEquals(names(view).toString(), names.length, found.size());
        return found.toArray(new BrowsableItem[0]);
    }

    /** Taps the entry of an item menu as the menu dialog does (its listener with no view). */
    @SuppressWarnings("unchecked")
    public static void tapMenu(List menu, String title) {
        for (app.browser.MenuItem item : (List<app.browser.MenuItem>) menu) {
            if (item.getTitle().equals(title)) {
                assertTrue(title, item.isEnabled());
                item.getListener().onClick(null);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Runs an entry of the item menu (FileActions.getActions) of the listed items. */
    public static void itemAction(ChooserFragment fragment, int titleRes, String... names) {
        tapMenu(fileActions(fragment).getActions(items(fragment.getChooserView(), names)), fragment.getString(titleRes));
    }

    /** True once a task put in the task bar after the given ones ended with the given message. */
    public static boolean taskEndedWith(String message, List<ChooserSession> before) {
        for (ChooserSession task : TaskRegistry.getInstance().getTaskArray()) {
            if (before.contains(task)) continue;
            String m = task.getConflictPolicy() != null ? task.getConflictPolicy().getMessage() : null;
            if (m != null && m.contains(message)) return true;
        }
        return false;
    }

    /** The full names of the items the chooser view lists. */
    public static List<String> names(ChooserView view) {
        List<String> names = new ArrayList<>();
        for (BrowsableItem item : view.getItems()) names.add(item.getFullName());
        return names;
    }
}
