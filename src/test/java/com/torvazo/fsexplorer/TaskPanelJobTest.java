package com.torvazo.fsexplorer;

import static com.torvazo.fsexplorer.JobUi.dialogText;
import static com.torvazo.fsexplorer.JobUi.find;
import static com.torvazo.fsexplorer.JobUi.settle;
import static com.torvazo.fsexplorer.JobUi.tapIcon;
import static com.torvazo.fsexplorer.JobUi.tapText;
import static com.torvazo.fsexplorer.JobUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvazo.common.comps.ChooserView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.browser.BrowsableItem;
import app.chooser.GridChooser;
import app.chooser.TaskListAdapter;
import app.explorer.LinkedEntry;
import app.files.AppPrefs;
import app.model.LibraryType;
import app.model.ServiceAction;
import app.model.SettingKey;

/**
 * The task panel and task notifications, from MainActivity: with "use notification with tasks"
 * switched on in the settings, a file copied to the task bar's clipboard tab is pasted into a
 * folder that already has it. The copy task is listed in the tasks tab, the task service goes to
 * the foreground and the task's notification is posted while the task asks what to do; answered,
 * the copy ends, the row shows it done and the notification is cancelled. The notification's
 * content intent (action edit-process, the task's process-id) reaches the running MainActivity
 * (singleTask, so by onNewIntent) and opens the task bar at the task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaskPanelJobTest {

    private File dir;

    @Before
    public void setUp() throws Exception {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        dir = new File(Environment.getExternalStorageDirectory(), "jobs");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "sub/a.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
    }

    private static ChooserView list(MainActivity main) {
        return (ChooserView) find(main.getWindow().getDecorView(), v -> v instanceof ChooserView && v.isShown());
    }

    private static void openFolder(MainActivity main, String name) {
        waitFor("row " + name, () -> list(main) != null && JobUi.names(list(main)).contains(name));
        tapText(name);
        waitFor("in " + name, () -> list(main).getCurrentItem().getPath().endsWith("/" + name));
    }

    private static void longPress(MainActivity main, String name) {
        waitFor("row " + name, () -> JobUi.names(list(main)).contains(name));
        AbsListView rows = list(main).getCurrentAbsListView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (name.equals(((BrowsableItem) rows.getItemAtPosition(i)).getFullName())) {
                rows.getOnItemLongClickListener().onItemLongClick(rows, null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    /** The task bar's pin opens it; frames are drawn, as the drawer slides in while it draws. */
    private static void openTaskBar(MainActivity main) {
        main.findViewById(R.id.drawerPinIcon).performClick();
        AppLauncher.frames(main, 40);
    }

    /** The tasks tab's grid of the task bar. */
    private static GridView taskGrid(MainActivity main) {
        return (GridView) find(main.getWindow().getDecorView(),
                v -> v instanceof GridView && ((GridView) v).getAdapter() instanceof TaskListAdapter);
    }

    /** The actions TaskService was started with since the last call. */
    private static List<String> taskServiceActions() {
        List<String> actions = new ArrayList<>();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (TaskService.class.getName().equals(started.getComponent().getClassName())) actions.add(started.getAction());
        }
        return actions;
    }

    /** A text of the task row, as the grid shows it. */
    private static String rowText(GridView tasks, int id) {
        assertEquals(1, tasks.getCount());
        return ((TextView) tasks.getAdapter().getView(0, null, tasks).findViewById(id)).getText().toString();
    }

    @Test
    public void copyTaskIsListedNotifiedAndReachedFromItsNotification() throws Exception {
        // settings: notifications for tasks on
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("view-type", LibraryType.CONFIG)).setup();
        MainActivity main = controller.get();
        settle();
        ListView settings = (ListView) main.getFragment().getView();
        for (int i = 0; i < settings.getCount(); i++) {
            if (((LinkedEntry) settings.getItemAtPosition(i)).getLink() == SettingKey.USE_NOTIFICATION_WITH_TASKS) {
                settings.performItemClick(null, i, i);
            }
        }
        settle();
        assertTrue(AppPrefs.getInstance().isUseNotifWithTasks());
        main.onBackPressed();
        settle();

        // Home's storage card, the test's folder; a.txt copied to the task bar's clipboard
        ListView cards = main.findViewById(R.id.listViewCards);
        cards.performItemClick(null, 0, 0);
        settle();
        openFolder(main, "jobs");
        longPress(main, "a.txt");
        tapIcon(main, main.getString(R.string.more));
        tapText(main.getString(R.string.copy));
        assertEquals(main.getString(R.string.copied_to_taskbar), ShadowToast.getTextOfLatestToast());
        GridView clipboard = (GridView) find(main.getWindow().getDecorView(),
                v -> v instanceof GridView && ((GridView) v).getAdapter() instanceof GridChooser);
        assertEquals(1, clipboard.getCount());

        // in sub, which has an a.txt, the task bar's clipboard tab pastes it: the copy task asks what to do
        main.onBackPressed(); // ends the selection
        settle();
        openFolder(main, "sub");
        openTaskBar(main);
        assertTrue(clipboard.isShown());
        main.findViewById(R.id.textViewPast).performClick();
        waitFor("already exists", () -> dialogText().contains(main.getString(R.string.already_exists_file)));
        AppLauncher.frames(main, 40);

        // the task bar's tasks tab lists the running task
        openTaskBar(main);
        GridView tasks = taskGrid(main);
        assertTrue(tasks.isShown());
        assertEquals(main.getString(R.string.local_storage), rowText(tasks, R.id.textViewTitle));
        assertEquals("0%", rowText(tasks, R.id.textViewProgress));

        // the task service goes to the foreground for it
        assertTrue(taskServiceActions().contains(ServiceAction.START_FOREGROUND.action));

        // its notification is posted with the question and the edit-process intent of the task
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals(main.getString(R.string.warning), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith(main.getString(R.string.already_exists_file)));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("edit-process", tap.getAction());
        assertNotNull(tap.getStringExtra("process-id"));

        // answered: the copy ends, its notification is cancelled and its row shows it done
        tapText(main.getString(R.string.overwrite));
        waitFor("copied", () -> "hello".equals(read(new File(dir, "sub/a.txt"))));
        waitFor("notification cancelled", () -> notifications.size() == 0);
        waitFor("row done", () -> rowText(tasks, R.id.textViewTitle).equals(main.getString(R.string.operation_complete) + " (1/1)"));
        assertTrue(rowText(tasks, R.id.textViewMessage).endsWith(new File(dir, "sub").getPath()));
        assertTrue(taskServiceActions().contains(ServiceAction.STOP_FOREGROUND.action));

        // the user closes the task bar and leaves; the notification's intent reaches the running
        // MainActivity (singleTask), which opens the task bar at the task
        openTaskBar(main);
        assertTrue(!tasks.isShown());
        controller.pause().stop();
        controller.newIntent(tap);
        controller.restart().resume();
        AppLauncher.frames(main, 40);
        assertTrue(tasks.isShown());
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
