/*
 * Builds and shows ExtendedAlertDialog instances: each helper fills in the content view (checkbox,
 * string list, grid, progress spinner or warning sections), wires the positive, neutral and
 * negative buttons and an optional cancel listener, then calls show(). Button callbacks return a
 * boolean, and the dialog is closed through dismissSafely only when that result is true. The
 * checkbox helpers return a supplier that reads the box at click time, so every button and the
 * cancel path can pass along whether it was ticked. For file conflicts a ConflictPolicy kept in an
 * ObjectHolder can answer without asking. resolveFileConflict blocks its caller through
 * askOnUiThread, which posts the dialog to a Handler and waits on a Signal released by the button
 * callbacks. createFileConflictDialog instead returns the shown dialog and reports the choice
 * through a consumer.
 */
package app.files2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.torvazo.common.comps.ActionEditText;
import com.torvazo.common.comps.SomeMoreLayout;

import app.browser.ActionItem;
import app.browser.DialogButton;
import app.browser.ListEntry;
import app.browser.NamedValues;
import app.browser.NotificationBuilder;
import app.browser.ObjectHolder;
import app.browser.SortOptions;
import app.common.Action;
import app.common.ButtonType;
import app.common.ConflictPolicy;
import app.common.Repository;
import app.model.ExplorerException;

import java.io.IOException;
import java.util.List;

/**
 * Declared abstract and holds only static methods, so it serves as a namespace and is not
 * instantiated.
 */
public abstract class DialogUtils {

    public static void showCheckBoxDialog(ExtendedAlertDialog dialog, String checkBoxText, boolean checkBoxChecked,
                                          String acceptText, Action.Matcher2 acceptAction, String checkedText,
                                          Action.Matcher2 checkedAction, String cancelText, Action.Consumer cancelAction) {
        // The supplier is built first because the cancel, accept and neutral wiring below all read
        // the checkbox through it; with a null checkBoxText no box is added and the supplier
        // always yields false.
        Action.Supplier checkedSupplier = addCheckBoxToDialog(dialog, checkBoxText, checkBoxChecked);
        // Cancellation goes through the cancel listener rather than the negative button itself, so
        // any path that calls cancel(), including the cancel button added below, hands the
        // checkbox state to cancelAction.
        setCancelWithCheckBox(dialog, cancelAction, checkedSupplier);
        addAcceptWithCheckBox(dialog, acceptText, acceptAction, checkedSupplier);
        // Adds a neutral button only when checkedText, checkedAction and the supplier are all
        // non-null; otherwise the dialog has just accept and cancel.
        addCheckedButton(dialog, checkedText, checkedAction, checkedSupplier);
        addCancelButton(dialog, cancelText);

        dialog.show();
    }

    /**
     * Shows plain strings through an array adapter; the cancel button only calls cancel(), so
     * cancelAction, when given, is what runs on closing.
     */
    public static void showMessageListDialog(ExtendedAlertDialog dialog, List<String> infoItems, boolean showCancelButton,
                                             Action cancelAction) {
        dialog.createArrayAdapterList(infoItems);
        setCancelAction(dialog, cancelAction);
        if (showCancelButton)
            addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * Replaces the dialog's view with a centred large spinner and no other controls, so cancelling
     * is the only way the user can close it.
     */
    public static void showProgressDialog(ExtendedAlertDialog dialog, boolean showCancelButton, Action cancelAction) {
        LinearLayout linearLayout = new LinearLayout(dialog.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        // Padding is 20 dp converted to pixels for the current display, applied on all four sides.
        int padding = AppUtils.dpToPx(dialog.getContext().getResources(), 20);
        linearLayout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(dialog.getContext(), null, android.R.attr.progressBarStyleLarge);
        linearLayout.addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setView(linearLayout);
        setCancelAction(dialog, cancelAction);

        if (showCancelButton)
            addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * Same flow as showMessageListDialog, but the rows are ActionItem objects laid out by
     * createListView.
     */
    public static void showItemListDialog(ExtendedAlertDialog dialog, List<ActionItem> infoItems, boolean showCancelButton, Action cancelAction) {
        dialog.createListView(infoItems);
        setCancelAction(dialog, cancelAction);
        if (showCancelButton)
            addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * Shows the dialog with whatever content it already has, adding only the cancel wiring.
     */
    public static void showPlainDialog(ExtendedAlertDialog dialog, boolean showCancelButton, Action cancelAction) {
        setCancelAction(dialog, cancelAction);
        if (showCancelButton)
            addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * onSelected receives the clicked position; the dialog closes only when it returns true, so
     * returning false keeps it open for another pick, and a null onSelected makes clicks do
     * nothing.
     */
    public static void showIndexedChoiceDialog(ExtendedAlertDialog dialog, List<ListEntry> items, int columns, boolean showCancelButton,
                                               Action.Matcher2 onSelected, Action cancelAction) {
        setCancelAction(dialog, cancelAction);
        dialog.createGridView(items, columns, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null check is needed because the wrappers below pass onSelected straight
                // through without checking it.
                if (onSelected != null && onSelected.test(position))
                    dialog.dismissSafely();
            }
        });
        if (showCancelButton)
            addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * Same selection rule as showIndexedChoiceDialog, for a single-column list of strings with
     * initialPosition handed to createChoiceList.
     */
    public static void showIndexedChoiceDialogAt(ExtendedAlertDialog dialog, List<String> items, int initialPosition, boolean showCancelButton,
                                                 Action.Matcher2 onSelected, Action cancelAction) {
        setCancelAction(dialog, cancelAction);
        dialog.createChoiceList(items, initialPosition, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onSelected != null && onSelected.test(position))
                    dialog.dismissSafely();
            }
        });
        if (showCancelButton)
            addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * Same selection rule again, with ListEntry rows from createSelectableList and no column
     * count.
     */
    public static void showSelectionChoiceDialog(ExtendedAlertDialog dialog, List<ListEntry> items, boolean showCancelButton,
                                                 Action.Matcher2 onSelected, Action cancelAction) {
        setCancelAction(dialog, cancelAction);
        dialog.createSelectableList(items, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onSelected != null && onSelected.test(position))
                    dialog.dismissSafely();
            }
        });
        if (showCancelButton)
            addCancelButton(dialog, null);

        dialog.show();
    }

    /**
     * Re-wires an already configured dialog so that each of its buttons still runs its original
     * listener, then records which button ended it in options and releases signal for a waiting
     * thread. Each present button must have a non-null title, since its toString() becomes the new
     * label.
     */
    public static void setupDialogButtons(final Signal signal, final SortOptions options, final ExtendedAlertDialog dialog) {
        final DialogButton positiveButton = dialog.getPositiveButton();
        final DialogButton neutralButton = dialog.getNeutralButton();
        final DialogButton negativeButton = dialog.getNegativeButton();

        // The cancel action stands in for the negative button: it calls the original negative
        // listener with BUTTON_NEGATIVE even when cancellation came from elsewhere, then records
        // NEGATIVE.
        setCancelAction(dialog, new Action() {
            public void execute() {
                if (negativeButton != null && negativeButton.getListener() != null)
                    negativeButton.getListener().onClick(dialog, DialogInterface.BUTTON_NEGATIVE);

                options.setOrder(ButtonType.NEGATIVE);
                signal.signal();
            }
        });

        if (positiveButton != null) {
            addAcceptButton(dialog, positiveButton.getTitle().toString(), new Action.BooleanAction() {
                public boolean execute() {
                    if (positiveButton.getListener() != null) {
                        positiveButton.getListener().onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        // If the original listener left the dialog open, returning false keeps it
                        // open and leaves signal unreleased, so a waiting thread keeps waiting
                        // until a later click closes the dialog.
                        if (!dialog.isCanceledOrDismissed())
                            return false;
                    }

                    options.setOrder(ButtonType.POSITIVE);
                    signal.signal();
                    return true;
                }
            });
        }

        if (neutralButton != null) {
            addNeutralButton(dialog, neutralButton.getTitle().toString(), new Action.BooleanAction() {
                public boolean execute() {
                    if (neutralButton.getListener() != null) {
                        neutralButton.getListener().onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        if (!dialog.isCanceledOrDismissed())
                            return false;
                    }

                    options.setOrder(ButtonType.NEUTRAL);
                    signal.signal();
                    return true;
                }
            });
        }
        // A plain cancel button takes the negative slot; its click calls cancel(), so the cancel
        // action above runs and, from there, the original negative listener.
        if (negativeButton != null) {
            addCancelButton(dialog, negativeButton.getTitle().toString());
        }

        dialog.show();
    }

    /**
     * Replaces the dialog's view with a 10 dp padded layout holding the checkbox. The returned
     * supplier reads the box only when called, so callbacks see its state at click time rather
     * than the initial checkBoxChecked.
     */
    public static Action.Supplier addCheckBoxToDialog(ExtendedAlertDialog dialog, String checkBoxText, boolean checkBoxChecked) {
        CheckBox checkBox = null;
        if (checkBoxText != null) {
            LinearLayout linearLayout = new LinearLayout(dialog.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            int padding = AppUtils.dpToPx(dialog.getContext().getResources(), 10);
            linearLayout.setPadding(padding, padding, padding, padding);
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            checkBox = new CheckBox(dialog.getContext());
            checkBox.setGravity(Gravity.CENTER_VERTICAL);
            checkBox.setLayoutParams(params);
            checkBox.setText(checkBoxText);
            checkBox.setChecked(checkBoxChecked);
            linearLayout.addView(checkBox);

            dialog.setView(linearLayout);
        }

        // The final copy is needed because the anonymous supplier can only capture an effectively
        // final variable, and checkBox is reassigned above.
        final CheckBox checkBox1 = checkBox;
        return new Action.Supplier() {
            public Boolean execute() {
                return checkBox1 != null && checkBox1.isChecked();
            }
        };
    }

    /**
     * The title argument is used only in window mode, and only while isDirty is false: a title of
     * "Copy" then becomes the app name followed by " (Copy)". The description and the message are
     * always set, even when null.
     */
    public static void setDialogTitleAndMessage(ExtendedAlertDialog dialog, String title, String description, boolean windowMode,
                                                boolean isDirty, String theDescription) {
        Context context = dialog.getContext();

        if (dialog.getWindow() != null) {
            // Window mode switches the window to a system alert type so the dialog is not tied to
            // an activity window; otherwise it stays an ordinary application window.
            int windowType = windowMode ?
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT :
                    WindowManager.LayoutParams.TYPE_APPLICATION;
            dialog.getWindow().setType(windowType);
        }

        if (windowMode) {
            if (!isDirty)
                dialog.setTitle(context.getString(StringIds.app_name) + " (" + title + ")");
        }

        dialog.setDescription(theDescription);
        dialog.setMessage(description);
    }

    public static void applyFileDialogSettings(ProgressDialogHelper helper, ExtendedAlertDialog dialog, boolean isWindowMode,
                                               NotificationBuilder notifBuilder) {
        // The description falls back first to the builder's notification title and then to its
        // dialog title; if all three are null, null is passed on as the description.
        String notificationTitle = dialog.getDescription();
        if (notificationTitle == null)
            notificationTitle = notifBuilder.getNotificationTitle();
        if (notificationTitle == null)
            notificationTitle = notifBuilder.getDialogTitle();

        // The dialog's own title and message are passed back in, so the only changes are the
        // window type, the possible app-name prefix and the description.
        setDialogTitleAndMessage(dialog, dialog.getTitle(), dialog.getMessage(), isWindowMode,
                helper.isDialogReady(), notificationTitle);
    }

    public static void confirmWithWarningsNoTitle(Context context, Action.Consumer dismissAction,
                                                  Object[] enclosedObjects, NamedValues... posItems) {
        // Same as confirmWithWarnings with no message on the dialog.
        DialogUtils.confirmWithWarnings(context, null, dismissAction, enclosedObjects, posItems);
    }

    public static void confirmWithWarnings(Context context, String message, Action.Consumer dismissAction,
                                           Object[] enclosedObjects, NamedValues... posItems) {
        // The dialog gets no title here, so showWarningsConfirmation picks one from whether there
        // are objects to carry on with.
        ExtendedAlertDialog dialog = ExtendedAlertDialog.createWithMessage(context, null, message);
        showWarningsConfirmation(dialog, context.getString(StringIds.you_want_to_continue_without_these_elements),
                null, dismissAction, enclosedObjects, posItems);
    }

    /**
     * If posItems is null or every group in it is empty, no dialog appears and dismissAction is
     * called at once with enclosedObjects. enclosedObjects must be non-null because its length
     * decides the layout. With an empty array the dialog only shows the warnings under a Warning
     * title, with no question and no accept button, and nothing in it calls dismissAction.
     */
    public static void showWarningsConfirmation(ExtendedAlertDialog dialog, String message,
                                                View topView, Action.Consumer dismissAction,
                                                Object[] enclosedObjects, NamedValues... posItems) {
        Context context = dialog.getContext();

        boolean showMessage = false;
        if (posItems != null) {
            for (NamedValues posItem : posItems) {
                if (!posItem.isEmpty()) {
                    showMessage = true;
                    break;
                }
            }
        }

        if (!showMessage) {
            dismissAction.accept(enclosedObjects); // No need to show
            return;
        }

        // For example, three objects and one non-empty group give a Confirmation dialog with the
        // question, accept and cancel; zero objects give a Warning dialog with only cancel.
        boolean showCancel = enclosedObjects.length > 0;
        if (dialog.getTitle() == null)
            dialog.setTitle(context.getString(showCancel ? StringIds.confirmation : StringIds.warning));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // No null check is needed here: reaching this loop means the scan above found a non-empty
        // group, so posItems is not null.
        for (NamedValues posItem : posItems) {
            if (!posItem.isEmpty()) {
                // Each non-empty group becomes an inflated section whose header shows the group
                // name, hidden when blank, above the group's items.
                LinearLayout listSection = (LinearLayout) inflater.inflate(LayoutIds.dialog_list_section, null);
                TextView titleView = listSection.findViewById(ViewIds.textViewTitle);
                titleView.setText(posItem.getName());
                titleView.setVisibility(AppUtils.isBlank(posItem.getName()) ? View.GONE : View.VISIBLE);
                SomeMoreLayout someMoreLayout = listSection.findViewById(ViewIds.someMoreLayout);
                someMoreLayout.setItems(posItem.toArray());
                linearLayout.addView(listSection);
            }
        }

        if (showCancel) {
            TextView textView = new TextView(context);
            textView.setText(message);

            int padding = AppUtils.dpToPx(context.getResources(), 10);
            textView.setPadding(padding, padding, padding, padding);

            linearLayout.addView(textView);
        }

        // topView is appended last, so it sits below the sections and the question.
        if (topView != null)
            linearLayout.addView(topView);

        dialog.setView(linearLayout);

        if (showCancel) {
            // Accepting hands the original enclosedObjects array to dismissAction and then closes
            // the dialog.
            addAcceptButton(dialog, null, new Action.BooleanAction() {
                public boolean execute() {
                    dismissAction.accept(enclosedObjects);
                    return true;
                }
            });
        }

        addCancelButton(dialog, null);
        dialog.show();
    }

    /**
     * Unlike showWarningsConfirmation, this always shows a dialog, even when every group is empty,
     * and posItems must not be null because it is iterated without a check. dismissAction receives
     * the checkbox state when accept is pressed; cancel just closes the dialog.
     */
    public static void showWarningsWithCheckBox(final ExtendedAlertDialog dialog, String checkBoxText, boolean checked,
                                                Action.BiConsumer checkedListener,
                                                final Action.Consumer dismissAction, NamedValues... posItems) {
        Context context = dialog.getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (NamedValues posItem : posItems) {
            if (!posItem.isEmpty()) {
                LinearLayout listSection = (LinearLayout) inflater.inflate(LayoutIds.dialog_list_section, null);
                TextView titleView = listSection.findViewById(ViewIds.textViewTitle);
                titleView.setText(posItem.getName());
                titleView.setVisibility(AppUtils.isBlank(posItem.getName()) ? View.GONE : View.VISIBLE);
                SomeMoreLayout someMoreLayout = listSection.findViewById(ViewIds.someMoreLayout);
                someMoreLayout.setItems(posItem.toArray());
                linearLayout.addView(listSection);
            }
        }

        CheckBox checkBox = null;
        if (checkBoxText != null) {
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int padding = AppUtils.dpToPx(context.getResources(), 10);
            // A 10 dp bottom margin on the checkbox replaces the padded wrapper that
            // addCheckBoxToDialog uses.
            params.setMargins(0, 0, 0, padding);
            checkBox = new CheckBox(context);
            checkBox.setGravity(Gravity.CENTER_VERTICAL);
            checkBox.setLayoutParams(params);
            checkBox.setText(checkBoxText);
            checkBox.setChecked(checked);
            if (checkedListener != null) {
                // checkedListener sees each toggle as it happens, together with the dialog, while
                // dismissAction only sees the final state when accept is pressed.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checkedListener.accept(dialog, isChecked);
                    }
                });
            }
            linearLayout.addView(checkBox);
        }

        dialog.setView(linearLayout);

        // The final copy lets the anonymous supplier capture a checkbox that may stay null; a null
        // box reads as unchecked.
        final CheckBox checkBox1 = checkBox;
        Action.Supplier checkedSupplier = new Action.Supplier() {
            public Boolean execute() {
                return checkBox1 != null && checkBox1.isChecked();
            }
        };

        // A null label falls back to the default accept text, and returning true closes the dialog
        // once dismissAction has run.
        addAcceptWithCheckBox(dialog, null, new Action.Matcher2<Boolean>() {
            @Override
            public boolean test(Boolean confirmed) {
                dismissAction.accept(confirmed);
                return true;
            }
        }, checkedSupplier);

        addCancelButton(dialog, null);
        dialog.show();
    }

    // Shows the dialog on the handler's thread and blocks until one of its buttons reports a result.
    public static SortOptions askOnUiThread(final Handler handler, final Action.Supplier dialogFactory,
                                            final String checkBoxText, final boolean checkBoxChecked,
                                            final String acceptText, final String checkedText,
                                            final String cancelText) {
        // options is written on the handler's thread inside the button callbacks before signal()
        // and read here only after await() returns. Calling this on the handler's own thread would
        // block it before the posted runnable could run, so the dialog would never appear.
        final Signal signal = new Signal();
        final SortOptions options = new SortOptions();

        Runnable action = new Runnable() {
            @Override
            public void run() {
                // The factory runs on the handler's thread because the dialog has to be created
                // and shown there.
                final ExtendedAlertDialog dialog = (ExtendedAlertDialog) dialogFactory.execute();
                bindDialogResults(signal, options, dialog, checkBoxText,
                        checkBoxChecked, acceptText,
                        checkedText, cancelText);
            }
        };

        handler.post(action);

        try {
            signal.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            options.setOrder(ButtonType.NEGATIVE);
        }

        // The order holds the button that closed the dialog, and reversed holds whether the
        // checkbox was ticked at that moment.
        return options;
    }

    /**
     * policyHolder carries the user's remembered choice across calls, so a run over many items can
     * ask once. A null value is treated as NONE. KEEP_BOTH, or a load() that returns null, saves
     * whatever fetch() returns; OVERWRITE saves the loaded item; SKIP saves null; NONE asks the
     * user and blocks until they answer.
     */
    public static void resolveFileConflict(Context context, Handler handler, ObjectHolder policyHolder,
                                           String showAlwaysText, boolean showAlways, String cancelText,
                                           String summary, boolean folder, Repository repo) throws ExplorerException, IOException {
        if (policyHolder.getValue() == null)
            policyHolder.setValue(ConflictPolicy.NONE);

        if (policyHolder.getValue() != ConflictPolicy.KEEP_BOTH) {
            Object item = repo.load();
            if (item != null) {
                if (policyHolder.getValue() == ConflictPolicy.OVERWRITE) {
                    repo.save(item);
                } else if (policyHolder.getValue() == ConflictPolicy.SKIP) {
                    repo.save(null);
                } else {
                    final String title = context.getString(folder ? StringIds.combine_folder : StringIds.overwrite_file);
                    String tempResid = context.getString(folder ? StringIds.already_exists_folder : StringIds.already_exists_file);
                    final String description = tempResid + ":\n" + summary + "\n" + context.getString(StringIds.you_want_to_continue);

                    String acceptName = context.getString(folder ? StringIds.combine : StringIds.overwrite);
                    String neutralName = context.getString(StringIds.keep_both);

                    // This blocks the current thread until the dialog posted to handler is
                    // answered, so resolveFileConflict must not run on that handler's thread.
                    SortOptions reversedOptions = askOnUiThread(handler, new Action.Supplier() {
                        @Override
                        public ExtendedAlertDialog execute() {
                            return ExtendedAlertDialog.createWithMessage(context, title, description);
                        }
                    }, showAlwaysText, showAlways, acceptName, neutralName, cancelText);

                    // A ticked checkbox makes the choice sticky. For example, Overwrite with the
                    // box ticked stores OVERWRITE, so the next call that finds an existing item
                    // saves it without asking; without the tick NONE is stored and the next
                    // conflict asks again.
                    switch (reversedOptions.getOrder()) {
                        case POSITIVE:
                            policyHolder.setValue(reversedOptions.isReversed() ?
                                    ConflictPolicy.OVERWRITE : ConflictPolicy.NONE);
                            repo.save(item);
                            break;
                        case NEUTRAL:
                            policyHolder.setValue(reversedOptions.isReversed() ?
                                    ConflictPolicy.KEEP_BOTH : ConflictPolicy.NONE);
                            repo.save(repo.fetch());
                            break;
                        case NEGATIVE:
                            policyHolder.setValue(reversedOptions.isReversed() ?
                                    ConflictPolicy.SKIP : ConflictPolicy.NONE);
                            repo.save(null);
                            break;
                        // Guards against an order value other than the three buttons bound by
                        // bindDialogResults.
                        default:
                            throw new IllegalStateException("Unexpected action type: " + reversedOptions.getOrder());
                    }
                }
            } else {
                repo.save(repo.fetch());
            }
        } else {
            repo.save(repo.fetch());
        }
    }

    /**
     * Non-blocking counterpart of resolveFileConflict: onResult receives the file to write to, a
     * uniquely renamed file for keep-both, or null to skip. A returned dialog has already been
     * shown by showCheckBoxDialog, and the answer arrives later through onResult.
     */
    public static ExtendedAlertDialog createFileConflictDialog(Context context, final ObjectHolder policyHolder,
                                                               String showAlwaysText, boolean showAlways, String cancelText,
                                                               StorageFile source, final Action.Consumer onResult) {
        if (policyHolder.getValue() == null)
            policyHolder.setValue(ConflictPolicy.NONE);

        final StorageFile file = source;
        // KEEP_BOTH, or a file that does not exist, calls onResult at once and returns null.
        if (policyHolder.getValue() != ConflictPolicy.KEEP_BOTH && FileUtils.isListedOrExists(file)) {
            if (policyHolder.getValue() == ConflictPolicy.OVERWRITE) {
                onResult.accept(file);
            } else if (policyHolder.getValue() == ConflictPolicy.SKIP) {
                onResult.accept(null);
            } else {
                // Whether the existing target is a directory picks the wording, such as combine
                // versus overwrite.
                boolean directory = file.isDirectory();
                String tempTitle = directory ? context.getString(StringIds.combine_folder) :
                        context.getString(StringIds.overwrite_file);
                String tempResid = directory ? context.getString(StringIds.already_exists_folder) :
                        context.getString(StringIds.already_exists_file);
                final String title = tempTitle;
                final String description = tempResid + ":\n" + file + "\n" +
                        context.getString(StringIds.you_want_to_continue);

                String acceptName = directory ? context.getString(StringIds.combine) :
                        context.getString(StringIds.overwrite);
                String neutralName = context.getString(StringIds.keep_both);

                final ExtendedAlertDialog dialog = ExtendedAlertDialog.createWithMessage(context, title, description);
                DialogUtils.showCheckBoxDialog(dialog, showAlwaysText, showAlways, acceptName, new Action.Matcher2<Boolean>() {
                    @Override
                    public boolean test(Boolean confirmed) {
                        // The checkbox state decides whether OVERWRITE is remembered or the policy
                        // goes back to NONE, so the next conflict asks again.
                        policyHolder.setValue(confirmed ? ConflictPolicy.OVERWRITE : ConflictPolicy.NONE);
                        onResult.accept(file);
                        return true;
                    }
                }, neutralName, new Action.Matcher2<Boolean>() {
                    @Override
                    public boolean test(Boolean confirmed) {
                        policyHolder.setValue(confirmed ? ConflictPolicy.KEEP_BOTH : ConflictPolicy.NONE);
                        // The renamed target comes from FileUtils.withUniqueName, so the existing
                        // file is left in place.
                        onResult.accept(FileUtils.withUniqueName(file));
                        return true;
                    }
                }, cancelText, new Action.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean value) {
                        // Because this runs from the cancel listener, cancelling by any route that
                        // calls cancel() with the box ticked also remembers SKIP.
                        policyHolder.setValue(value ? ConflictPolicy.SKIP : ConflictPolicy.NONE);
                        onResult.accept(null);
                    }
                });

                return dialog;
            }
            // Reached after a remembered OVERWRITE or SKIP has already been delivered to onResult,
            // so there is no dialog to return.
            return null;
        } else {
            // No conflict: onResult gets the original file. KEEP_BOTH remembered with an existing
            // file: onResult gets a uniquely renamed file.
            onResult.accept(policyHolder.getValue() == ConflictPolicy.KEEP_BOTH && FileUtils.isListedOrExists(file) ?
                    FileUtils.withUniqueName(file) : file);
            return null;
        }
    }

    /**
     * A negative imeAction leaves the field untouched. Otherwise the IME action is set and either
     * that action or an Enter key-down runs onDone; the event is consumed even when onDone is
     * null.
     */
    public static void setEditorActionListener(final ActionEditText editText, final int imeAction, final Action onDone) {
        if (imeAction < 0)
            return;
        editText.setImeOptions(imeAction);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                boolean editorAccepts = action == imeAction;
                // Only ACTION_DOWN counts, so one Enter press runs onDone once rather than on both
                // key down and key up.
                boolean keyAccepts = keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (editorAccepts || keyAccepts) {

                    if (onDone != null)
                        onDone.execute();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Calls cancel() rather than dismissing, so a listener installed by setCancelAction or
     * setCancelWithCheckBox runs for this button as well.
     */
    public static void addCancelButton(final ExtendedAlertDialog dialog, String cancelText) {
        dialog.setNegativeButton(cancelText != null ? cancelText : dialog.getContext().getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.cancel();
                    }
                });
    }

    /**
     * Unlike addCancelButton, this does not call cancel() itself; it closes through dismissSafely
     * only when action is non-null and returns true.
     */
    public static void addCancelButtonWithAction(final ExtendedAlertDialog dialog, String cancelText, final Action.BooleanAction action) {
        dialog.setNegativeButton(cancelText != null ? cancelText : dialog.getContext().getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (action != null && action.execute())
                            dialog.dismissSafely();
                    }
                });
    }

    /**
     * A null label uses the default accept string; the dialog closes through dismissSafely only
     * when acceptAction is non-null and returns true.
     */
    public static void addAcceptButton(final ExtendedAlertDialog dialog, String acceptText, final Action.BooleanAction acceptAction) {
        dialog.setPositiveButton(acceptText != null ? acceptText : dialog.getContext().getString(StringIds.accept),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (acceptAction != null && acceptAction.execute())
                            dialog.dismissSafely();
                    }
                });
    }

    /**
     * cancelAction runs both for the cancel button and for any other cancellation, since both go
     * through cancel().
     */
    public static void showConfirmDialog(ExtendedAlertDialog dialog, String acceptText, Action.BooleanAction acceptAction,
                                         String cancelText, Action cancelAction) {
        setCancelAction(dialog, cancelAction);
        addAcceptButton(dialog, acceptText, acceptAction);
        addCancelButton(dialog, cancelText);

        dialog.show();
    }

    /**
     * The simple* wrappers always add the default cancel button and install no cancel action.
     */
    public static void showSimpleMessageList(ExtendedAlertDialog dialog, List<String> infoItems) {
        showMessageListDialog(dialog, infoItems, true, null);
    }

    public static void showSimpleProgress(ExtendedAlertDialog dialog, Action cancelAction) {
        showProgressDialog(dialog, true, cancelAction);
    }

    public static void showSimpleItemList(ExtendedAlertDialog dialog, List<ActionItem> infoItems) {
        showItemListDialog(dialog, infoItems, true, null);
    }

    public static void showSimplePlainDialog(ExtendedAlertDialog dialog) {
        showPlainDialog(dialog, true, null);
    }

    public static void showChoiceDialog(ExtendedAlertDialog dialog, List<ListEntry> items, int columns, Action.Matcher2 onSelected) {
        showIndexedChoiceDialog(dialog, items, columns, true, onSelected, null);
    }

    public static void showChoiceDialogNoIndex(ExtendedAlertDialog dialog, List<String> items, Action.Matcher2 onSelected) {
        // Passes -1 as the initial position, which is outside every valid index.
        showIndexedChoiceDialogAt(dialog, items, -1, true, onSelected, null);
    }

    public static void showSelectionDialog(ExtendedAlertDialog dialog, List<ListEntry> items, Action.Matcher2 onSelected) {
        showSelectionChoiceDialog(dialog, items, true, onSelected, null);
    }

    /**
     * Every callback stores the button and the checkbox state in options before calling signal(),
     * so the thread waiting in askOnUiThread reads complete values once it wakes. The neutral
     * button appears only when checkedText is non-null.
     */
    public static void bindDialogResults(final Signal signal, final SortOptions options, ExtendedAlertDialog dialog, String checkBoxText,
                                         boolean checkBoxChecked, String acceptText, String checkedText, String cancelText) {
        DialogUtils.showCheckBoxDialog(dialog, checkBoxText, checkBoxChecked, acceptText, new Action.Matcher2<Boolean>() {
            @Override
            public boolean test(Boolean confirmed) {
                options.setOrder(ButtonType.POSITIVE);
                options.setReversed(confirmed);
                signal.signal();
                return true;
            }
        }, checkedText, new Action.Matcher2<Boolean>() {
            @Override
            public boolean test(Boolean confirmed) {
                options.setOrder(ButtonType.NEUTRAL);
                options.setReversed(confirmed);
                signal.signal();
                return true;
            }
        }, cancelText, new Action.Consumer<Boolean>() {
            @Override
            public void accept(Boolean value) {
                // This also runs for cancellations other than the button, so they are reported as
                // NEGATIVE too.
                options.setOrder(ButtonType.NEGATIVE);
                options.setReversed(value);
                signal.signal();
            }
        });
    }

    public static void copyDialogSettings(ExtendedAlertDialog oldDialog, ExtendedAlertDialog newDialog,
                                          boolean windowMode, String description) {
        // The old dialog's isWindowVisible() is passed as isDirty, so the app-name title prefix is
        // applied only when the old dialog is not visible.
        setDialogTitleAndMessage(newDialog, newDialog.getTitle(), newDialog.getMessage(),
                windowMode, oldDialog.isWindowVisible(), description);
    }

    /**
     * A null action returns early and leaves any cancel listener already on the dialog in place; a
     * non-null one replaces it.
     */
    public static void setCancelAction(final ExtendedAlertDialog dialog, final Action action) {
        if (action == null)
            return;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                action.execute();
            }
        });
    }

    /**
     * checkBoxText here is the neutral button's label; the checkbox state is read through
     * checkedSupplier when the button is clicked.
     */
    public static void addCheckedButton(ExtendedAlertDialog dialog, String checkBoxText, final Action.Matcher2 checkedAction,
                                        final Action.Supplier checkedSupplier) {
        if (checkBoxText != null && checkedAction != null && checkedSupplier != null)
            addNeutralButton(dialog, checkBoxText, new Action.BooleanAction() {
                @Override
                public boolean execute() {
                    return checkedAction.test(checkedSupplier.execute());
                }
            });
    }

    public static void addNeutralButton(final ExtendedAlertDialog dialog, String neutralText, final Action.BooleanAction neutralAction) {
        // Without both a label and an action no neutral button is added, so callers can pass nulls
        // to leave it out.
        if (neutralText != null && neutralAction != null)
            dialog.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (neutralAction.execute())
                        dialog.dismissSafely();
                }
            });
    }

    public static void setCancelWithCheckBox(ExtendedAlertDialog dialog, final Action.Consumer cancelAction,
                                             final Action.Supplier checkedSupplier) {
        // Both arguments must be non-null; otherwise no cancel listener is set and cancelling runs
        // no callback.
        if (cancelAction != null && checkedSupplier != null)
            setCancelAction(dialog, new Action() {
                public void execute() {
                    cancelAction.accept(checkedSupplier.execute());
                }
            });
    }

    public static void addAcceptWithCheckBox(ExtendedAlertDialog dialog, String acceptText, final Action.Matcher2 acceptAction,
                                             final Action.Supplier checkedSupplier) {
        // Without both acceptAction and the supplier no positive button is added, so a dialog can
        // end up with only a cancel button.
        if (acceptAction != null && checkedSupplier != null)
            addAcceptButton(dialog, acceptText, new Action.BooleanAction() {
                @Override
                public boolean execute() {
                    return acceptAction.test(checkedSupplier.execute());
                }
            });
    }

    public static void showAcceptDialog(ExtendedAlertDialog dialog, Action.BooleanAction acceptAction) {
        showConfirmDialog(dialog, null, acceptAction, null, null);
    }

    /**
     * Same as showAcceptDialog, but cancelAction also runs when the dialog is cancelled.
     */
    public static void showAcceptDialogWithCancel(ExtendedAlertDialog dialog, Action.BooleanAction acceptAction,
                                                  Action cancelAction) {
        showConfirmDialog(dialog, null, acceptAction, null, cancelAction);
    }

    /**
     * checkedAction is wired as the cancel callback and receives the checkbox state on cancel;
     * with null labels the default accept and cancel texts are used and no neutral button appears.
     */
    public static void showCheckBoxConfirm(ExtendedAlertDialog dialog, String checkBoxText, boolean checked,
                                           Action.Matcher2 confirmedAction, Action.Consumer checkedAction) {
        showCheckBoxDialog(dialog, checkBoxText, checked,
                null, confirmedAction,
                null, null,
                null, checkedAction);
    }

    public static void resolveFileConflictApplyAll(Context context, Handler handler, ObjectHolder policyHolder,
                                                   String summary, boolean folder,
                                                   Repository repo) throws ExplorerException, IOException {
        // The checkbox starts unticked and the negative button reads skip, so ticking it and
        // pressing skip stores SKIP for every later conflict that shares policyHolder.
        resolveFileConflict(context, handler, policyHolder, context.getString(StringIds.apply_to_all), false,
                context.getString(StringIds.skip), summary, folder, repo);
    }

    public static ExtendedAlertDialog createCancelableConflictDialog(Context context, StorageFile source, Action.Consumer onResult) {
        // A fresh holder and a null checkbox text mean nothing is remembered: without a checkbox
        // the supplier yields false, so each choice stores NONE in a holder that is then
        // discarded.
        return createFileConflictDialog(context, new ObjectHolder(), null, false,
                context.getString(StringIds.cancel),
                source, onResult);
    }
}
