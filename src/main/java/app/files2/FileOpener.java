/*
 * Opens files and view intents with an app the user picks, remembering choices in a shared static
 * ComponentPreferences. openFile and openFileAuto build an ACTION_VIEW intent that carries a
 * content URI with read and write grants. openWithChooser then either launches the stored default
 * or lists matching activities in a selectable dialog whose buttons store the pick and launch it.
 * When no MIME type is known or no activity matches, askOpenAs lets the user choose a generic type
 * and tries again. setChooserHandler must be called first for choices to be remembered; while the
 * handler is null, a plain share chooser is used.
 */
package app.files2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.browser.ListEntry;
import app.browser.LockedToggle;
import app.browser.ProgressDialog;
import app.common.Action;
import app.common.BaseTask;
import app.common.ComponentPreferences;

import com.torvazo.common.MyFileProvider;

import java.util.Arrays;
import java.util.List;

public abstract class FileOpener {

    static final String TAG = FileOpener.class.getName();
    /**
     * Static and shared by all calls; it stays null until setChooserHandler is called, and
     * openWithChooser then falls back to the plain chooser.
     */
    static ComponentPreferences chooserHandler;

    /**
     * Shows a toast and returns null when the file is missing or building the intent throws, so
     * callers simply skip opening on null.
     */
    private static Intent createViewIntent(Context context, StorageFile file, String mimeType, Bundle bundle) {
        if (!file.exists()) {
            AppUtils.showLongToast(context, context.getString(StringIds.file_not_found) + ":\n" + file);
            return null;
        }
        try {
            Uri fileUri = MyFileProvider.getUriForFile(context, file);

            mimeType = FileUtils.stripMimeParams(mimeType);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, mimeType);
            // The receiving app gets both read and write access to the URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (bundle != null)
                intent.putExtras(bundle);
            return intent;
        } catch (Exception e) {
            AppUtils.showLongToast(context, context.getString(StringIds.unable_open_file) + ":\n" + file);
            return null;
        }
    }

    /**
     * persist is false on the first attempt and true once askOpenAs has picked a type. As a
     * result, an empty activity list leads to askOpenAs only once and then to the system chooser,
     * instead of asking for a type again and again.
     */
    private static void openWithChooser(Context context, Intent intent, boolean persist) {
        String action = intent.getAction();
        String mime = intent.getType();
        String title = context.getString(Intent.ACTION_EDIT.equals(action) ? StringIds.edit_with : StringIds.open_with);

        if (chooserHandler == null) {
            AppUtils.shareWithChooser(context, title, intent);
            return;
        }
        ComponentName defaultCn = chooserHandler.getDefault(action, mime);
        if (defaultCn != null) {
            intent.setComponent(defaultCn);
            if (startIntent(context, intent)) {
                return;
            }
            // The stored app is gone: it is forgotten and the list is offered instead.
            chooserHandler.clearEntry(action, mime);
            intent.setComponent(null);
        }
        final ToastHandler handler = new ToastHandler(context);

        // Listing the activities runs as a task behind a progress dialog, and the result is posted
        // back through the ToastHandler to build the choice dialog.
        ProgressDialog dlg = ProgressDialog.builder().setTitle(title).setType(new BaseTask() {
            @Override
            public void runWith(final LockedToggle state) {
                final List<ListEntry> items = AppUtils.buildChooserItems(context, intent, state);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is the same toggle given to buildChooserItems; when it is enabled,
                        // no dialog is shown.
                        if (state.isEnabled())
                            return;
                        if (items.isEmpty()) {
                            Log.i(TAG, "No Activity for this element: " + intent.getData());
                            if (persist) {
                                Intent chooser = Intent.createChooser(intent, title);
                                FileOpener.startIntent(context, chooser);
                            } else
                                askOpenAs(context, intent);
                            return;
                        }
                        boolean selected = false;

                        // Preselection order is the last app stored for this action and type, then
                        // an entry from this app's own package, then the first entry, which exists
                        // because an empty list returned above.
                        ComponentName preferredApp = chooserHandler.getLast(action, mime);
                        for (ListEntry entry : items) {
                            LabeledIntent tag = (LabeledIntent) entry.getTag();
                            if (!selected && preferredApp != null && preferredApp.equals(tag.getComponent())) {
                                entry.setSelected(true);
                                selected = true;
                            }
                        }
                        if (!selected) {
                            // A stored last app that is no longer in the list is removed.
                            chooserHandler.removeEntry(action, mime);
                            for (ListEntry entry : items)
                                if (((LabeledIntent) entry.getTag()).getSourcePackage().equals(context.getPackageName())) {
                                    entry.setSelected(true);
                                    selected = true;
                                    break;
                                }
                        }
                        if (!selected)
                            items.get(0).setSelected(true);

                        ExtendedAlertDialog dlg = ExtendedAlertDialog.create(context, title);
                        dlg.createSelectableList(items, null);
                        // The accept button stores its choice through setDefault, which the check
                        // above launches directly next time.
                        DialogUtils.addAcceptButton(dlg, context.getString(StringIds.always), new Action.BooleanAction() {
                            @Override
                            public boolean execute() {
                                LabeledIntent tag = (LabeledIntent) ListEntry.findSelected(items).getTag();
                                chooserHandler.setDefault(action, mime, tag.getComponent());
                                intent.setComponent(tag.getComponent());
                                startIntent(context, intent);
                                return true;
                            }
                        });
                        // The neutral button stores its choice through setLast, which only
                        // preselects it next time.
                        DialogUtils.addNeutralButton(dlg, context.getString(StringIds.just_once), new Action.BooleanAction() {
                            @Override
                            public boolean execute() {
                                LabeledIntent tag = (LabeledIntent) ListEntry.findSelected(items).getTag();
                                chooserHandler.setDefault(action, mime, tag.getComponent());
                                intent.setComponent(tag.getComponent());
                                startIntent(context, intent);
                                return true;
                            }
                        });
                        dlg.show();
                    }
                });
            }
        });

        // Starts the task and its progress dialog; everything above only builds them.
        ThumbnailTask.execute(context, dlg);
    }

    public static void openFile(Context context, StorageFile file, String mimeType, Bundle bundle) {
        Intent intent = createViewIntent(context, file, mimeType, bundle);
        if (intent != null) {
            openIntent(context, intent);
        }
    }

    public static void openFileAuto(Context context, StorageFile file, Bundle bundle) {
        String mimeType = FileUtils.mimeTypeOfFile(file);
        // A blank MIME type sends the file to openFileFallback, where the user picks a type.
        if (!AppUtils.isBlank(mimeType)) {
            openFile(context, file, mimeType, bundle);
        } else
            openFileFallback(context, file, bundle);
    }

    /**
     * Lets the user pick a generic content type for the intent and opens it with a chooser.
     */
    public static void askOpenAs(final Context context, final Intent i) {
        // The order of these labels must match the indexes in chooseMime: 0 text, 1 image, 2
        // audio, 3 video, 4 other.
        List<String> choices = Arrays.asList(context.getString(StringIds.text),
                context.getString(StringIds.image), context.getString(StringIds.audio),
                context.getString(StringIds.video), context.getString(StringIds.other));

        DialogUtils.showIndexedChoiceDialogAt(ExtendedAlertDialog.create(context,
                        context.getString(Intent.ACTION_EDIT.equals(i.getAction()) ?
                                StringIds.edit_as : StringIds.open_as)), choices, -1, true,
                new Action.Matcher2() {
                    @Override
                    public boolean test(Object arg) {
                        return chooseMime((Integer) arg);
                    }

                    public boolean chooseMime(Integer which) {
                        String mime;
                        Uri data = i.getData();
                        switch (which) {
                            case 0:
                                mime = "text/plain";
                                break;

                            case 1:
                                mime = "image/*";
                                break;

                            case 2:
                                mime = "audio/*";
                                break;

                            case 3:
                                mime = "video/*";
                                break;

                            case 4:
                                mime = "*/*";
                                break;

                            default:
                                throw new IllegalArgumentException("Unk. position: " + which);
                        }
                        // The data URI is set again together with the type, because Intent.setType
                        // alone would clear the data.
                        i.setDataAndType(data, mime);
                        // persist is true, so an empty list now goes to the system chooser instead
                        // of back to this dialog.
                        openWithChooser(context, i, true);
                        return true;
                    }
                },
                null);
    }

    public static void openFileFallback(Context context, StorageFile file, Bundle bundle) {
        // Passes a null MIME type; askOpenAs supplies one.
        Intent i = createViewIntent(context, file, null, bundle);
        if (i != null) {
            askOpenAs(context, i);
        }
    }

    /**
     * Shows a toast and returns false when launching throws a RuntimeException; openWithChooser
     * uses that result to forget a default that no longer works.
     */
    static boolean startIntent(Context context, Intent i) {
        Activity activity = AppUtils.findActivity(context);
        // A nonzero request-code extra with a reachable Activity leads to startActivityForResult.
        // An intent without the extra reads 0 and uses plain startActivity.
        int requestCode = i.getIntExtra("request-code", 0);
        try {
            if (activity != null && requestCode != 0) {
                activity.startActivityForResult(i, requestCode);
            } else
                context.startActivity(i);
        } catch (RuntimeException e) {
            AppUtils.showLongToast(context, context.getString(StringIds.unable_open_file));
            return false;
        }
        return true;
    }

    public static void openIntent(Context context, Intent intent) {
        // Always goes through openWithChooser with persist false.
        openWithChooser(context, intent, false);
    }

    public static void setChooserHandler(ComponentPreferences chooserHandler) {
        FileOpener.chooserHandler = chooserHandler;
    }
}
