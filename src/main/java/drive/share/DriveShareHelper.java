/*
 * Builds the Google Drive sharing flow: copying item links to the clipboard, listing and revoking
 * one item's permissions, and a share dialog whose choices become a background ShareTask. share
 * sorts items by their canShare capability and hands the shareable ones, with their links, to a
 * callback. showShareDialog's accept button calls startShare, which validates addresses and starts
 * a ShareTask unless one is already held in shareTask. The task runs on its own thread and queues
 * Drive permission create or delete requests into one batch. Each result reaches onItemDone
 * through PermissionCallback, which updates counters and posts list updates through the helper's
 * handler, and finish reports the outcome and calls the done listener.
 */
package drive.share;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.common.Action;
import app.common.ChooserSession;
import app.common.MessageHandler;

import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.Permission;
import com.torvazo.common.comps.SomeMoreLayout;
import com.torvazo.common.comps.TextSpinner;
import com.torvazo.fsexplorer.R;

import app.explorer.DriveFileEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.analyzer.TaskRegistry;

import app.files.AppUiHelper;

import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.ToastHandler;

import app.browser.ActionItem;
import app.browser.ListEntry;
import app.browser.NotificationBuilder;
import app.browser.OperationStatus;

public class DriveShareHelper {
    private static final String TAG = "s2.b";

    /**
     * Used by every dialog here and by the nested types; each new ShareTask reassigns it in
     * initialize and builds handler from it.
     */
    Context context;
    /**
     * Null until the first ShareTask is constructed; the task posts all its list, dialog and toast
     * updates through it.
     */
    private ToastHandler handler;
    /**
     * Non-null while a task runs: startShare and RevokeClickListener start a new task only when it
     * is null, and ShareTask.run clears it in its finally block.
     */
    ShareTask shareTask;
    /**
     * Becomes the done listener of each task startShare creates, and RevokeResultCallback calls it
     * after a completed revoke; it may be null.
     */
    Action.Consumer shareListener;
    private final Drive drive;

    public DriveShareHelper(Context context, Drive drive) {
        this.context = context;
        this.drive = drive;
    }

    /**
     * Joins each item's path and web view link with a newline and separates items with a blank
     * line, then copies the text and shows a toast. For two items the text is path1, link1, an
     * empty line, path2, link2. With selectedOnly set, only items whose Drive file is marked
     * shared are kept, and nothing is copied if none remain.
     */
    public static void copyLinks(Context context, boolean selectedOnly, DriveFileEntry... items) {
        if (items == null || items.length == 0) {
            return;
        }
        if (selectedOnly) {
            List<DriveFileEntry> selItems = new ArrayList<>();
            for (DriveFileEntry fe : items) {
                File df = fe.getDriveFile();
                // getShared returns a Boolean that may be null; null counts as not shared.
                if (df.getShared() != null && df.getShared()) {
                    selItems.add(fe);
                }
            }
            items = selItems.toArray(new DriveFileEntry[0]);
            if (items.length == 0) {
                return;
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; ++i) {
            DriveFileEntry fe = items[i];
            File df = fe.getDriveFile();
            sb.append(fe.getPath()).append("\n").append(df.getWebViewLink());
            // No separator is added after the last item, so the text does not end with a blank
            // line.
            if (i < items.length - 1) {
                sb.append("\n\n");
            }
        }
        AppUtils.copyToClipboard(context, sb.toString());
        AppUtils.showShortToast(context, context.getString(R.string.copied_to_clipboard));
    }

    /**
     * Maps the permission's role string to a localized label; any other role, including null, gets
     * the view-only label.
     */
    public static String roleLabel(Context context, Permission p) {
        String role = p.getRole();
        String roleLabel;
        if ("organizer".equals(role)) {
            roleLabel = context.getString(R.string.organizer);
        } else if ("owner".equals(role)) {
            roleLabel = context.getString(R.string.owner);
        } else if ("writer".equals(role)) {
            roleLabel = context.getString(R.string.can_edit);
        } else if ("commenter".equals(role)) {
            roleLabel = context.getString(R.string.can_comment);
        } else {
            roleLabel = context.getString(R.string.can_view);
        }
        return roleLabel;
    }

    /**
     * For type anyone the label depends on allowFileDiscovery, with null treated as false: true
     * gives public on the web, false gives anyone with the link. Every other type shows the
     * permission's display name, which may be null.
     */
    public static String typeLabel(Context context, Permission p) {
        String typeLabel;
        String type = p.getType();
        if ("anyone".equals(type)) {
            boolean af = p.getAllowFileDiscovery() == null ? false : p.getAllowFileDiscovery();
            typeLabel = context.getString(af ? R.string.public_on_the_web : R.string.anyone_with_the_link);
        } else {
            typeLabel = p.getDisplayName();
        }
        return typeLabel;
    }

    /**
     * Shows a non-cancelable list of the given permissions for one item, one row per permission
     * with its type label as title and role label as subtitle. Rows whose role is neither
     * organizer nor owner get a close icon wired to RevokeClickListener, which also receives this
     * dialog so it can be dismissed after the revoke finishes.
     */
    public void showPermissions(DriveFileEntry f, List<Permission> permissions) {
        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, context.getString(R.string.permissions));
        dialog.setDescription(f.getPath());
        dialog.setCancelable(false);

        List<ActionItem> items = new ArrayList<>();
        Drawable revokeIcon = AppUiHelper.getDefaultBodyIcon(context, R.drawable.ic_close);
        for (Permission p : permissions) {
            String role = p.getRole();
            String typeLabel = typeLabel(context, p);
            String roleLabel = roleLabel(context, p);

            ActionItem it = new ActionItem(typeLabel, roleLabel);
            // Owner and organizer rows are listed without any revoke action.
            if (!"organizer".equals(role) && !"owner".equals(role)) {
                it.withEndIconAndResult(revokeIcon, new RevokeClickListener(this, f, dialog, p));
            }

            items.add(it);
        }
        DialogUtils.showSimpleItemList(dialog, items);
    }

    /**
     * Splits items by the canShare capability. If every item can be shared, callback gets the
     * original array at once. Otherwise a warning lists the paths that cannot be shared, and a
     * Continue button passes the shareable subset. links is built for every input item in input
     * order, including items filtered out, and the same array is passed in both branches.
     */
    public void share(DriveFileEntry[] items, Action.BiConsumer callback) {
        if (items == null || items.length == 0) {
            return;
        }
        List<DriveFileEntry> shareable = new ArrayList<>();
        List<String> notShareable = new ArrayList<>();
        String[] links = new String[items.length];
        for (int i = 0; i < items.length; ++i) {
            DriveFileEntry fe = items[i];
            File df = fe.getDriveFile();
            // Each file is expected to carry capabilities; a null canShare counts as not
            // shareable.
            Boolean canShare = df.getCapabilities().getCanShare();
            links[i] = df.getWebViewLink();
            if (canShare != null && canShare) {
                shareable.add(fe);
            } else {
                notShareable.add(fe.getPath());
            }
        }
        if (!notShareable.isEmpty()) {
            final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, context.getString(R.string.warning));
            dialog.setMessage(context.getString(R.string.not_have_permission_to_share));

            List<ActionItem> its = new ArrayList<>();
            for (String p : notShareable) {
                its.add(new ActionItem(p, null));
            }
            // With nothing shareable the warning only lists paths and offers no button to go on.
            if (!shareable.isEmpty()) {
                dialog.setPositiveButton(context.getString(R.string.continue_), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog2, int which) {
                        dialog.dismissSafely();
                        callback.accept(shareable.toArray(new DriveFileEntry[0]), links);
                    }
                });
            }
            DialogUtils.showSimpleItemList(dialog, its);
        } else {
            callback.accept(items, links);
        }
    }

    /**
     * Turns dialog positions into a ShareTask. shareTypePos 0 means anyone with discovery allowed,
     * 1 means anyone through the link only, and 2 means specific addresses. Any other value, such
     * as 3 for do not share, leaves type and role null, which makes the task revoke permissions.
     * permissionRolePos 0 maps to writer, 1 to commenter and any other value to reader. Returns
     * false after a toast when addresses are blank or any address is invalid. Otherwise returns
     * true, even when a task is already running and nothing new starts.
     */
    public boolean startShare(final DriveFileEntry[] items, int shareTypePos, int permissionRolePos, String addresses, final boolean notify,
                              String message) {
        String shareType;
        String role = null;
        String[] adds = null;
        boolean af = false;
        if (shareTypePos == 0) {
            shareType = "anyone";
            af = true;
        } else {
            shareType = shareTypePos == 1 ? "anyone" : shareTypePos == 2 ? "specific" : null;
        }
        if (shareType != null) {
            // Role is set only when something will be shared; the revoke path needs none.
            role = permissionRolePos == 0 ? "writer" : permissionRolePos == 1 ? "commenter" : "reader";
        }
        if (shareTypePos == 2) {
            // Blank input for specific people fails before any splitting.
            if (AppUtils.isBlank(addresses)) {
                AppUtils.showLongToast(context, context.getString(R.string.invalid_address));
                return false;
            }

            // The input is comma-separated, and each part is trimmed in place so the task receives
            // trimmed addresses. A part containing @ is checked as an email and any other part as
            // a domain; the first invalid part stops the whole share.
            adds = addresses.split(",");
            for (int i = 0; i < adds.length; ++i) {
                String a = adds[i].trim();
                adds[i] = a;

                // each address is checked here; the task derives each address's own type again
                if (a.contains("@")) {
                    if (!AppUtils.isValidEmail(a)) {
                        AppUtils.showLongToast(context, context.getString(R.string.invalid_email) + ": " + a);
                        return false;
                    }

                    // After the loop shareType holds the type of the last address: group when the
                    // part after @ contains googlegroups, user otherwise, or domain. The task only
                    // compares type with anyone and null, so any of these selects the per-address
                    // path.
                    shareType = a.split("@")[1].contains("googlegroups") ? "group" : "user";
                } else {
                    if (!AppUtils.isValidDomain(a)) {
                        AppUtils.showLongToast(context, context.getString(R.string.invalid_domain) + ": " + a);
                        return false;
                    }

                    shareType = "domain";
                }
            }
        }

        // Only one task starts at a time; while one runs, this returns true without starting
        // another.
        if (shareTask == null) {
            shareTask = new ShareTask();
            shareTask.setItems(items);
            shareTask.setType2(shareType);
            shareTask.setRole2(role);
            shareTask.setAllowDiscovery(af);
            shareTask.setAddresses(adds);
            shareTask.setNotifyPeople(notify);
            shareTask.setMessage(message);
            shareTask.setHideable(true);
            // The listener is read now, so a later setShareListener call does not reach a task
            // that has already started.
            shareTask.setDoneListener(shareListener);

            // Unlike the revoke task started by RevokeClickListener, this task is added to
            // TaskRegistry and can be hidden.
            TaskRegistry.getInstance().addTask(shareTask);
            shareTask.start();
        }
        return true;
    }

    /**
     * Builds the share dialog from the google_drive_share layout, preselecting shareTypePos,
     * permissionRolePos and addresses so it can be opened again with earlier input. Type entries
     * follow the order startShare expects: public, anyone with the link, specific people, do not
     * share. Role entries follow edit, comment, view, matching permissionRolePos 0, 1 and 2.
     */
    public void showShareDialog(final DriveFileEntry[] items,
                                String[] links, int shareTypePos, int permissionRolePos, String addresses) {
        ListEntry[] types = new ListEntry[]{
                new ListEntry(AppUiHelper.getDefaultBodyIcon(context, R.drawable.ic_public),
                        context.getString(R.string.public_on_the_web),
                        context.getString(R.string.public_on_the_web_description), null).setSelected(true),
                new ListEntry(AppUiHelper.getDefaultBodyIcon(context, R.drawable.ic_link),
                        context.getString(R.string.anyone_with_the_link),
                        context.getString(R.string.anyone_with_the_link_description), null),
                new ListEntry(AppUiHelper.getDefaultBodyIcon(context, R.drawable.ic_account_circle),
                        context.getString(R.string.specific_people),
                        context.getString(R.string.specific_people_description), null),
                new ListEntry(AppUiHelper.getDefaultBodyIcon(context, R.drawable.ic_lock),
                        context.getString(R.string.do_not_share),
                        context.getString(R.string.do_not_share_description), null),
        };
        List<ListEntry> typeItems = Arrays.asList(types);
        List<String> roleItems = Arrays.asList(
                context.getString(R.string.can_edit),
                context.getString(R.string.can_comment),
                context.getString(R.string.can_view)
        );
        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, context.getString(R.string.share_with_others));
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.google_drive_share, null);
        final LinearLayout roleLayout = layout.findViewById(R.id.linearLayoutRole);
        final LinearLayout linearLayoutSpecificPeople = layout.findViewById(R.id.linearLayoutSpecificPeople);

        final LinearLayout linearLayoutMessage = layout.findViewById(R.id.linearLayoutMessage);
        SomeMoreLayout someMoreLayout = layout.findViewById(R.id.someMoreLayoutLinks);
        // The links row shows every link; tapping it opens ItemsClickListener's list of items,
        // each with its own menu.
        someMoreLayout.setItems(links);
        someMoreLayout.setOnClickListener(new ItemsClickListener(this, links, items));

        ImageView imageViewCopy = layout.findViewById(R.id.imageViewCopyLinks);
        imageViewCopy.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Copies every item passed to this dialog, not only shared ones.
                copyLinks(context, false, items);
            }
        });

        TextSpinner shareTypeSpinner = layout.findViewById(R.id.spinnerType);
        shareTypeSpinner.setOnTextSpinnerItemSelectedListener(new TextSpinner.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Position 3 (do not share) needs no role, and only position 2 needs addresses and
                // the notify option.
                roleLayout.setVisibility(position == 3 ? View.GONE : View.VISIBLE);
                linearLayoutSpecificPeople.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }
        });
        shareTypeSpinner.setOptionList(typeItems);
        shareTypeSpinner.setSelectedIndex(shareTypePos);

        TextSpinner permissionRoleSpinner = layout.findViewById(R.id.spinnerRole);
        permissionRoleSpinner.setItemList(roleItems);
        permissionRoleSpinner.setSelectedIndex(permissionRolePos);

        final EditText editTextEmails = layout.findViewById(R.id.editTextAddress);
        editTextEmails.setText(addresses);

        ImageView imageViewClearEmails = layout.findViewById(R.id.imageViewClearEmails);
        imageViewClearEmails.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                editTextEmails.setText("");
            }
        });

        final CheckBox checkBoxNotifyPeople = layout.findViewById(R.id.checkBoxNotifyPeople);
        // Sets the message row's starting visibility from the checkbox's current state, because
        // the listener below runs only on later changes.
        linearLayoutMessage.setVisibility(checkBoxNotifyPeople.isChecked() ? View.VISIBLE : View.GONE);
        checkBoxNotifyPeople.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                linearLayoutMessage.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });
        final EditText editTextMessage = layout.findViewById(R.id.editTextMessage);

        dialog.setView(layout);

        // The accept action's result is the value startShare returns, false after a validation
        // toast.
        DialogUtils.addAcceptButton(dialog, null, new Action.BooleanAction() {

            @Override
            public boolean execute() {
                // Reads the spinner positions when the button is pressed, not the values the
                // dialog was opened with. Addresses, notify and message are dropped unless
                // specific people is selected.
                int shareTypePos = shareTypeSpinner.getSelectedIndex();
                int roleTypePos = permissionRoleSpinner.getSelectedIndex();
                String addresses =
                        shareTypePos == 2 ? editTextEmails.getText().toString() : null;
                boolean notifyPeople = shareTypePos == 2 && checkBoxNotifyPeople.isChecked();
                String message = shareTypePos == 2 ? editTextMessage.getText().toString() : null;
                return startShare(items, shareTypePos, roleTypePos, addresses, notifyPeople, message);
            }
        });

        DialogUtils.addCancelButton(dialog, null);
        dialog.show();
    }

    public void setShareListener(Action.Consumer shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Background thread that carries out one share or revoke request and exposes its progress
     * through the ChooserSession getters. Setters must be called before start, because run reads
     * items, type, role, addresses and flags when it begins. permissionItems starts with one
     * footer row, and a row is added for each result.
     */
    class ShareTask extends Thread implements ChooserSession {
        /**
         * Rows of the progress dialog. Element 0 is the footer currentItem, and result rows are
         * appended after it inside runnables posted to the handler.
         */
        private final List<ActionItem> permissionItems = new ArrayList<>();
        private final OperationStatus progress = new OperationStatus();
        /**
         * Random id that getCurrentPath returns.
         */
        private final String requestId = UUID.randomUUID().toString();
        /**
         * Notification texts and icons for the share; run replaces the titles with revoking
         * permissions on the revoke path.
         */
        private final NotificationBuilder notification = new NotificationBuilder(DriveShareHelper.this.context).setAllTitles(
                DriveShareHelper.this.context.getString(R.string.share)).setProgressIcons(R.drawable.ic_notif_share).setWarningIcon(R.drawable.ic_notif_warning).setTaskBarIcon(R.drawable.ic_share);
        private final Drawable checkIcon = AppUiHelper.getDefaultBodyIcon(DriveShareHelper.this.context, R.drawable.ic_check);
        private final Drawable closeIcon = AppUiHelper.getDefaultBodyIcon(DriveShareHelper.this.context, R.drawable.ic_close);
        private ActionItem currentItem;
        private ExtendedAlertDialog dialog;
        private Action.Consumer doneListener;
        private String message;
        private DriveFileEntry[] items;
        /**
         * hideable adds a Hide button while the task is unfinished. dismissable makes finish close
         * the dialog instead of leaving it open with its results.
         */
        private boolean notifyPeople, allowDiscovery, hideable, dismissable;
        private String type, role;
        private String[] addresses;
        private MessageHandler callback;
        private String currentPath;
        /**
         * index is the zero-based result position, capped at count - 1. count is the expected
         * number of results, done the number of successes, and percent the rounded progress, or -1
         * before a revoke count is known.
         */
        private int index, count, done, percent;

        /**
         * Builds the dialog right away, so constructing a task replaces the helper's handler and
         * needs the helper's context.
         */
        public ShareTask() {
            initialize(DriveShareHelper.this.context);
        }

        /**
         * Called once per permission result: from the batch callbacks, or directly when queuing
         * fails or an item has nothing to revoke. A success counts toward done and shows a check;
         * a failure shows a close icon with the error text under the title. percent is (index + 1)
         * / (count / 100), rounded: with count 4 and index 0 it is 25. Because index stops at
         * count - 1, later results stay at 100.
         */
        private void onItemDone(boolean z, PermissionCallback permissionCallback) {
            final ActionItem it;
            final Drawable icon = z ? checkIcon : closeIcon;
            String path2 = permissionCallback.getPath2();
            String title = permissionCallback.getTitle();
            if (z) {
                done++;
            } else {
                title = title + "\n" + permissionCallback.getErrorText();
            }
            it = new ActionItem(icon, path2, title, null);
            double index = this.index + 1;
            double count = this.count;
            this.percent = (int) Math.round(index / (count / 100.0d));
            if (this.index < this.count - 1) {
                this.index++;
            }
            // After any result for item n, the shown path becomes the path of item n + 1; results
            // for the last item leave it unchanged.
            if (permissionCallback.getIndex2() < this.items.length - 1) {
                this.currentPath = this.items[permissionCallback.getIndex2() + 1].getPath();
            }
            // The list change and refresh run in a posted runnable rather than on this worker
            // thread, because permissionItems backs the dialog's list.
            DriveShareHelper.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ShareTask.this.permissionItems.add(it);
                    ShareTask.this.currentItem.refresh();
                    if (ShareTask.this.callback != null) {
                        ShareTask.this.callback.handle(null);
                    }
                }
            });
        }

        /**
         * Chooses the toast text from progress. The cancel flag gives the canceled text. Otherwise
         * isCancelled true, which run sets only when the flag was not set, gives the complete
         * text, and false gives the failed text, as when run threw before setting it. It then
         * closes or updates the dialog and calls the done listener, all on the handler's thread.
         */
        private void finish() {
            final String msg = this.progress.isFlagSet() ? this.notification.getCanceledText() : !this.progress.isCancelled() ? this.notification.getFailedText() : this.notification.getCompleteText();
            DriveShareHelper.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ShareTask.this.dismissable) {
                        ShareTask.this.dialog.dismissSafely();
                    } else {
                        // When the dialog is kept, -1 is DialogInterface.BUTTON_POSITIVE, the Hide
                        // button's slot. The sending footer is removed so that only result rows
                        // remain.
                        ShareTask.this.dialog.setButtonInfo(-1, null);
                        ShareTask.this.permissionItems.remove(0).refresh();
                    }
                    if (ShareTask.this.callback != null) {
                        ShareTask.this.callback.handle(null);
                    }
                    // For example, the complete text followed by (3/4) when three of four results
                    // succeeded.
                    AppUtils.showLongToast(DriveShareHelper.this.context, msg + " (" + ShareTask.this.done + "/" + ShareTask.this.count + ")");
                    if (ShareTask.this.doneListener != null) {
                        ShareTask.this.doneListener.accept(ShareTask.this);
                    }
                }
            });
        }

        /**
         * Offered only for hideable tasks that are unfinished. Hide only hides the dialog and does
         * not cancel, so the thread keeps running.
         */
        private void showHideButton() {
            if (this.hideable && !this.progress.isFinished()) {
                this.dialog.setPositiveButton(DriveShareHelper.this.context.getString(R.string.hide), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ShareTask.this.dialog.hide();
                    }
                });
            }
        }

        /**
         * Queues every create request into one batch: one per item for anyone, otherwise one per
         * item and address, grouped item by item. It then executes the batch once unless the task
         * was cancelled. Results arrive through createPermission's callbacks while batch.execute
         * runs.
         */
        private void shareWithAddresses(PermissionResultListener permissionResultListener) throws IOException {
            BatchRequest batch = DriveShareHelper.this.drive.batch();
            // The cancel flag is checked between items and between addresses, so a cancel stops
            // further queuing.
            for (int i = 0; i < this.items.length && !this.progress.isFlagSet(); i++) {
                if ("anyone".equals(this.type)) {
                    createPermission(i, batch, new Permission().setType(this.type).setRole(this.role).setAllowFileDiscovery(this.allowDiscovery), permissionResultListener);
                } else {
                    String[] adds = this.addresses;
                    int length = adds.length;
                    int i2 = 0;
                    while (true) {
                        if (i2 >= length) {
                            break;
                        } else if (this.progress.isFlagSet()) {
                            break;
                        } else {
                            String address = adds[i2].trim();
                            // The address type is derived again for each address here, separately
                            // from the type startShare set. Only domains also carry
                            // allowFileDiscovery.
                            String addressType = !address.contains("@") ? "domain" : address.split("@")[1].contains("googlegroups") ? "group" : "user";
                            Permission permission = new Permission().setType(addressType).setRole(this.role);
                            if ("user".equals(addressType) || "group".equals(addressType)) {
                                permission.setEmailAddress(address);
                            } else if ("domain".equals(addressType)) {
                                permission.setDomain(address);
                                permission.setAllowFileDiscovery(this.allowDiscovery);
                            }
                            createPermission(i, batch, permission, permissionResultListener);
                            i2++;
                        }
                    }
                }
            }
            try {
                // A cancel before execution skips every queued request, and no results are
                // reported for them.
                if (!this.progress.isFlagSet() && batch.size() > 0) {
                    batch.execute();
                }
            } catch (IOException e) {
                String str = TAG;
                new StringBuilder().append("request failed: items=").append(Arrays.toString(this.items));
                // The exception reaches run, whose finally block still calls finish.
                throw e;
            }
        }

        /**
         * Revoke path. The first pass collects, for each item, the permissions whose role is
         * neither organizer nor owner (case ignored), keyed by getIdentity. It sets count to their
         * total, so two revocable permissions on one item and none on another give 3. The second
         * pass queues a delete for each permission, or reports an immediate success for an item
         * with none, and then executes the batch.
         */
        private void removePermissions(PermissionResultListener permissionResultListener) throws IOException {
            BatchRequest batch = DriveShareHelper.this.drive.batch();
            Map<Object, List<Permission>> permissionsById = new HashMap<>();
            int total = 0;
            for (DriveFileEntry fe : this.items) {
                if (this.progress.isFlagSet()) {
                    break;
                }
                List<Permission> permissions = fe.getDriveFile().getPermissions();
                List<Permission> revocable = new ArrayList<>();
                if (permissions != null) {
                    for (Permission permission : permissions) {
                        String role2 = permission.getRole();
                        if (!"organizer".equalsIgnoreCase(role2) && !"owner".equalsIgnoreCase(role2)) {
                            revocable.add(permission);
                        }
                    }
                }
                permissionsById.put(fe.getIdentity(), revocable);
                // items without revocable permissions still count as one step
                total += revocable.size() > 0 ? revocable.size() : 1;
            }
            this.count = total;
            this.percent = 0;
            // Posts the new count so the UI shows real totals instead of the -1 percent that run
            // set.
            DriveShareHelper.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ShareTask.this.callback != null) {
                        ShareTask.this.callback.handle(null);
                    }
                }
            });
            for (int i = 0; i < this.items.length && !this.progress.isFlagSet(); i++) {
                List<Permission> revocable = permissionsById.get(this.items[i].getIdentity());
                if (!revocable.isEmpty()) {
                    for (Permission permission : revocable) {
                        if (this.progress.isFlagSet()) {
                            break;
                        }
                        deletePermission(i, batch, permission, permissionResultListener);
                    }
                } else {
                    // A null batch and permission make deletePermission report success right away,
                    // which keeps the number of results equal to count.
                    deletePermission(i, null, null, permissionResultListener);
                }
            }
            try {
                if (!this.progress.isFlagSet() && batch.size() > 0) {
                    batch.execute();
                }
            } catch (IOException e) {
                String str = TAG;
                new StringBuilder().append("request failed: items=").append(Arrays.toString(this.items));
                throw e;
            }
        }

        /**
         * Builds the callback that carries the item index, the item and a row title, then queues
         * the create request. The title names who gains access: public on the web or anyone with
         * the link for anyone, otherwise the domain or email address. If queuing throws, the
         * failure is reported at once, and getErrorText falls back to the generic text because no
         * JSON error was stored.
         */
        private void createPermission(int i, BatchRequest batchRequest, final Permission permission, final PermissionResultListener permissionResultListener) {
            final DriveFileEntry fe = this.items[i];
            final PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void onResult(boolean z) {
                    permissionResultListener.onResult(z, this);
                }
            };
            permissionCallback.setIndex(i);
            permissionCallback.setItem(fe);
            if ("anyone".equals(this.type)) {
                if (this.allowDiscovery) {
                    permissionCallback.setTitle(DriveShareHelper.this.context.getString(R.string.public_on_the_web));
                } else {
                    permissionCallback.setTitle(DriveShareHelper.this.context.getString(R.string.share_with) + " " + DriveShareHelper.this.context.getString(R.string.anyone_with_the_link));
                }
            } else if ("domain".equals(permission.getType())) {
                permissionCallback.setTitle(DriveShareHelper.this.context.getString(R.string.share_with) + " " + permission.getDomain());
            } else {
                permissionCallback.setTitle(DriveShareHelper.this.context.getString(R.string.share_with) + " " + permission.getEmailAddress());
            }
            try {
                // Only the new permission's id is requested. Notification email and message follow
                // the task settings, which run clears for anyone.
                DriveShareHelper.this.drive.permissions().create(fe.getDriveFile().getId(), permission).setFields("id").setSendNotificationEmail(this.notifyPeople).setEmailMessage(this.message).queue(batchRequest, permissionCallback);
            } catch (IOException e) {
                String str = TAG;
                new StringBuilder().append("create permission failed: item=").append(fe).append(", permission=").append(permission);
                permissionResultListener.onResult(false, permissionCallback);
            }
        }

        /**
         * The title defaults to not public and becomes not share with plus the display name when a
         * name exists. A null permission means there is nothing to delete: success is reported
         * without any request, and the batch argument goes unused.
         */
        private void deletePermission(int i, BatchRequest batchRequest, final Permission permission, final PermissionResultListener permissionResultListener) {
            final DriveFileEntry fe = this.items[i];
            final PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void onResult(boolean z) {
                    permissionResultListener.onResult(z, this);
                }
            };
            permissionCallback.setIndex(i);
            permissionCallback.setItem(fe);
            permissionCallback.setTitle(DriveShareHelper.this.context.getString(R.string.not_public));
            if (permission != null) {
                if (permission.getDisplayName() != null) {
                    permissionCallback.setTitle(DriveShareHelper.this.context.getString(R.string.not_share_with) + " " + permission.getDisplayName());
                }
                try {
                    DriveShareHelper.this.drive.permissions().delete(fe.getDriveFile().getId(), permission.getId()).setFields("id").queue(batchRequest, permissionCallback);
                } catch (IOException e) {
                    String str = TAG;
                    new StringBuilder().append("list/delete permissions failed: ").append(fe).append(", permission=").append(permission);
                    permissionResultListener.onResult(false, permissionCallback);
                }
            } else {
                permissionResultListener.onResult(true, permissionCallback);
            }
        }

        /**
         * Sets count and notification texts for the chosen mode, shows the progress dialog through
         * the handler, runs shareWithAddresses or removePermissions, and records whether the run
         * completed. For anyone, count is the item count. For other types it is items times
         * addresses, so 2 items and 3 addresses give 6. With type null, the fields only sharing
         * uses are cleared and count waits for removePermissions.
         */
        @Override
        public void run() {
            boolean isFlagSet;
            String str;
            long currentTimeMillis = System.currentTimeMillis();
            try {
                this.count = this.items.length;
                if ("anyone".equals(this.type)) {
                    // Anyone permissions send no email, so message and notify are cleared.
                    this.message = null;
                    this.notifyPeople = false;
                    if (this.allowDiscovery) {
                        str = DriveShareHelper.this.context.getString(R.string.public_on_the_web);
                    } else {
                        str = DriveShareHelper.this.context.getString(R.string.anyone_with_the_link);
                    }
                } else if (this.type != null) {
                    this.count *= this.addresses.length;
                    str = DriveShareHelper.this.context.getString(R.string.share_with_others);
                } else {
                    this.role = null;
                    this.addresses = null;
                    this.message = null;
                    this.notifyPeople = false;
                    this.allowDiscovery = false;
                    this.count = 0;
                    // -1 marks the revoke progress as not yet known until removePermissions sets
                    // count.
                    this.percent = -1;
                    str = DriveShareHelper.this.context.getString(R.string.do_not_share);
                    this.notification.setAllTitles(DriveShareHelper.this.context.getString(R.string.revoking_permissions));
                }
                String str2 = DriveShareHelper.this.context.getString(R.string.type) + ": " + str;
                this.notification.setDialogMessage(str2).setNotificationTicker(str).setNotificationInfo(str2);
                // items must be non-empty; the first path is shown until results move it forward.
                this.currentPath = this.items[0].getPath();
                DriveShareHelper.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ShareTask.this.dialog.setTitle(ShareTask.this.notification.getDialogTitle());
                        ShareTask.this.showHideButton();
                        ShareTask.this.show();
                        if (ShareTask.this.callback != null) {
                            ShareTask.this.callback.handle(null);
                        }
                    }
                });
                PermissionResultListener listener = new PermissionResultListener() {
                    @Override
                    public void onResult(boolean z, PermissionCallback permissionCallback) {
                        ShareTask.this.onItemDone(z, permissionCallback);
                    }
                };
                if (this.type != null) {
                    shareWithAddresses(listener);
                } else {
                    removePermissions(listener);
                }
                OperationStatus operationStatus = this.progress;
                // setCancelled receives true when the work finished without the cancel flag and
                // false when it was cancelled, and finish reads it that way.
                if (!operationStatus.isFlagSet()) {
                    isFlagSet = true;
                } else {
                    isFlagSet = false;
                }
                operationStatus.setCancelled(isFlagSet);
            } catch (Exception e) {
                String str3 = TAG;
            } finally {
                finish();
                DriveShareHelper.this.shareTask = null;
                this.progress.setDuration(System.currentTimeMillis() - currentTimeMillis);
            }
        }

        /**
         * Shows the dialog again, for example after Hide, unless it has been cancelled or
         * dismissed.
         */
        @Override
        public void show() {
            if (!isClosed()) {
                this.dialog.show();
            }
        }

        public void setAddresses(String[] strArr) {
            this.addresses = strArr;
        }

        public void setAllowDiscovery(boolean z) {
            this.allowDiscovery = z;
        }

        public void setHideable(boolean z) {
            this.hideable = z;
        }

        public void setDismissable(boolean z) {
            this.dismissable = z;
        }

        public void setMessage(String str) {
            this.message = str;
        }

        public void setItems(DriveFileEntry... driveFileEntries) {
            this.items = driveFileEntries;
        }

        public void setNotifyPeople(boolean z) {
            this.notifyPeople = z;
        }

        public void setDoneListener(Action.Consumer consumer) {
            this.doneListener = consumer;
        }

        public void setRole2(String str) {
            this.role = str;
        }

        public void setType2(String str) {
            this.type = str;
        }

        /**
         * Returns requestId, not a path.
         */
        @Override
        public String getCurrentPath() {
            return this.requestId;
        }

        /**
         * Returns percent, which is -1 on the revoke path until the count is known.
         */
        @Override
        public int getSelectionCount() {
            return this.percent;
        }

        @Override
        public boolean isSelectionEnabled() {
            return false;
        }

        /**
         * Returns the path of the item being processed, which onItemDone moves forward.
         */
        @Override
        public String getTitle() {
            return this.currentPath;
        }

        @Override
        public NotificationBuilder getLoadMode() {
            return this.notification;
        }

        @Override
        public String getQuery() {
            return null;
        }

        @Override
        public void setHandler(MessageHandler handler2) {
            this.callback = handler2;
        }

        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public int getIndex() {
            return this.index;
        }

        @Override
        public OperationStatus getConflictPolicy() {
            return this.progress;
        }

        /**
         * Returns the number of successful results.
         */
        @Override
        public int getFlags() {
            return this.done;
        }

        @Override
        public boolean isClosed() {
            return this.dialog.isCanceledOrDismissed();
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public DebouncedClickListener getStatus() {
            return null;
        }

        /**
         * Only sets the flag. The loops and the batch execution check it, so requests already sent
         * are not undone.
         */
        @Override
        public void cancel() {
            this.progress.setFlag(true);
        }

        /**
         * Points the helper's context at the given one, gives the helper a new handler, and builds
         * the non-cancelable progress dialog over permissionItems. On a fresh task the list is
         * empty, so a sending footer row becomes currentItem; if rows already exist, the first is
         * reused. The dialog's Cancel cancels the task only while it is unfinished.
         */
        @Override
        public void initialize(Context context) {
            DriveShareHelper.this.context = context;
            DriveShareHelper.this.handler = new ToastHandler(context);

            this.dialog = ExtendedAlertDialog.create(context, this.notification.getDialogTitle());
            this.dialog.setCancelable(false);
            if (this.permissionItems.isEmpty()) {
                ActionItem footerItem = this.currentItem = new ActionItem().setTitle(context.getString(R.string.sending_requests) + " ..");
                this.permissionItems.add(footerItem);
            } else {
                this.currentItem = this.permissionItems.get(0);
            }
            this.dialog.createListView(this.permissionItems);
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (!ShareTask.this.progress.isFinished()) {
                        ShareTask.this.cancel();
                    }
                }
            });
            this.dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ShareTask.this.dialog.cancel();
                }
            });
            // Called here as well as from run, so a hideable task gets Hide once its title and
            // message are set.
            showHideButton();
        }
    }

    /**
     * Batch callback for one permission request. It stores the error or headers and forwards
     * success or failure to onResult, which createPermission and deletePermission send on to
     * onItemDone. index stays -1 unless it is set.
     */
    private abstract class PermissionCallback extends JsonBatchCallback {
        private DriveFileEntry item;
        private GoogleJsonError error;
        private HttpHeaders headers;
        private String title;
        private int index = -1;

        public abstract void onResult(boolean z);

        @Override
        public void onFailure(GoogleJsonError googleJsonError, HttpHeaders httpHeaders) {
            this.error = googleJsonError;
            this.headers = httpHeaders;
            onResult(false);
        }

        @Override
        public void onSuccess(Object t, HttpHeaders httpHeaders) {
            this.headers = httpHeaders;
            onResult(true);
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * Falls back to the not_possible_share_file text when no Google JSON error was received,
         * as when queuing failed.
         */
        public String getErrorText() {
            String message;
            GoogleJsonError googleJsonError = this.error;
            if (googleJsonError != null) {
                message = googleJsonError.getMessage();
            } else {
                message = DriveShareHelper.this.context.getString(R.string.not_possible_share_file);
            }
            return message;
        }

        public int getIndex2() {
            return this.index;
        }

        public String getPath2() {
            DriveFileEntry fi = this.item;
            if (fi != null) {
                return fi.getPath();
            }
            return null;
        }

        public void setTitle(String str) {
            this.title = str;
        }

        public void setItem(DriveFileEntry fi) {
            this.item = fi;
        }

        public void setIndex(int i) {
            this.index = i;
        }
    }

    /**
     * Receives each result together with its callback, so onItemDone can read the index, item and
     * title.
     */
    private interface PermissionResultListener {
        void onResult(boolean z, PermissionCallback permissionCallback);
    }
}
