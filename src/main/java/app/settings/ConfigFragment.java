/*
 * Lists the entries stored under FavoriteType.PERMANENT in UsedAppTable and lets the user delete
 * them one at a time or all at once. loadHandlers turns each stored FileInfo into a UsbDeviceEntry
 * row with an app label, an icon and an "open with" or "edit with" summary. It writes the rows
 * into the items list that the adapter received in onCreate. Each deletion goes through a
 * confirmation dialog, removes the rows from the table, mirrors the change in items and then
 * notifies the adapter.
 */
package app.settings;

import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import app.analysis.BaseExplorerFragment;
import app.browser.MenuItem;
import app.chooser.ConfigAdapter;
import app.common.Action;
import app.database.UsedAppTable;
import app.explorer.FileInfo;
import app.explorer.ListItemInfo;
import app.explorer.UsbDeviceEntry;
import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.model.FavoriteType;
import app.model.IntentAction;

import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.SecondaryActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows currently stored default handlers of apps
 */
public class ConfigFragment extends BaseExplorerFragment{
    //********************************** Variables *******************************************/
    private ConfigAdapter adapter;
    /**
     * Shared with the adapter created in onCreate, so every method edits this one instance in
     * place and then calls notifyDataSetChanged; reassigning the field would leave the adapter
     * showing a stale list.
     */
    private List<ListItemInfo> items = new ArrayList<>();

    //********************************** Public methods **************************************/
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be SecondaryActivity, whose header receives the remove-all
        // button set up below.
        SecondaryActivity activity = (SecondaryActivity) getHostActivity();

        activity.updateHeaderButton(10, new MenuItem(getStringResource(R.string.remove_all), R.drawable.ic_delete_sweep)
                .setListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // With nothing listed there is nothing to remove, so no confirmation
                        // dialog is shown.
                        if (items.isEmpty()) {
                            return;
                        }

                        ExtendedAlertDialog dlg = ExtendedAlertDialog.createWithMessage(getContext(),
                                getStringResource(R.string.confirmation), getStringResource(R.string.do_you_remove_all_preferences));

                        DialogUtils.showAcceptDialog(dlg, new Action.BooleanAction() {
                            @Override
                            public boolean execute() {
                                // Runs only after the user accepts; the table is purged first and
                                // the visible list is then emptied to match it.
                                UsedAppTable.getInstance().deleteByType(FavoriteType.PERMANENT);
                                clearItems();

                                return true;
                            }
                        });
                    }
                }));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built before any view exists, on the still-empty items list that
        // loadHandlers fills later from onCreateView.
        adapter = new ConfigAdapter(getContext(), items);
        adapter.setItemPadding(AppUtils.dpToPx(getAppResources(), 4));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView view = (ListView) inflater.inflate(R.layout.fragment_config, container, false);

        view.setAdapter(adapter);

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Every row is created as a UsbDeviceEntry in loadHandlers, so this cast holds for
                // any position; the entry is captured for use once the dialog is accepted.
                UsbDeviceEntry entry = (UsbDeviceEntry) parent.getItemAtPosition(pos);

                ExtendedAlertDialog dlg = ExtendedAlertDialog.createWithMessage(getContext(),
                        getStringResource(R.string.confirmation), getStringResource(R.string.do_you_remove_this_preference));

                DialogUtils.showAcceptDialog(dlg, new Action.BooleanAction() {
                    @Override
                    public boolean execute() {
                        // The provider and name stored on the row are the key for both the table
                        // delete and the in-memory removal.
                        UsedAppTable.getInstance().deleteEntry(FavoriteType.PERMANENT, entry.getUsbFile(), entry.getDeviceName());
                        removeItem(entry.getUsbFile(), entry.getDeviceName());

                        return true;
                    }
                });
            }
        });

        if (wideLayout) {
            // A layout direction of 0 is ViewCompat's left-to-right value, applied only in the
            // wide layout.
            ViewCompat.setLayoutDirection(view, 0);
        }

        // Loading here rather than in onCreate means each recreation of the view rereads the
        // table; loadHandlers clears items first so rows are not duplicated.
        loadHandlers();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //********************************** Private methods *************************************/
    private void loadHandlers() {
        items.clear();

        List<FileInfo> permanentList = UsedAppTable.getInstance().getAll(FavoriteType.PERMANENT);
        PackageManager pm = getContext().getPackageManager();
        Drawable removeIcon = AppUiHelper.getTintBodyIconDrawable(getContext(), R.drawable.ic_delete);

        for (FileInfo fi : permanentList) {
            ListItemInfo item = new UsbDeviceEntry(fi.getProvider(), fi.getName());

            Drawable icon;
            String iconDesc;
            String desc;

            // The getMimeType() value is the lookup key for package info; a null result falls back
            // to showing that raw value with a generic app icon.
            PackageItemInfo info = AppUtils.getApplicationInfoOrNull(pm, fi.getMimeType());
            if (info != null) {
                iconDesc = info.loadLabel(pm).toString();
                icon = info.loadIcon(pm);
            } else {
                iconDesc = fi.getMimeType();
                icon = AppUtils.getDrawableCompat(getContext(), R.drawable.ic_media_app);
            }

            // Only VIEW and EDIT are handled; any other provider throws, which aborts the whole
            // load rather than skipping the row.
            switch (fi.getProvider()) {
                case VIEW: {
                    desc = getStringResource(R.string.open_with) + " " + iconDesc;
                    break;
                }

                case EDIT: {
                    desc = getStringResource(R.string.edit_with) + " " + iconDesc;
                    break;
                }

                default: {
                    throw new IllegalStateException("Unk. goal: " + fi.getProvider());
                }
            }

            item.setTitle(fi.getName())
                    .setIcon(icon)
                    .setSummary(desc)
                    .setOverlay(removeIcon);

            items.add(item);
        }

        adapter.notifyDataSetChanged();
    }

    private void removeItem(@NonNull IntentAction usbFile, @NonNull String deviceName) {
        // Iterating over a copy lets matching rows be removed from items without a
        // ConcurrentModificationException; every match is removed, so duplicates of the same key
        // all disappear.
        List<ListItemInfo> safeCopy = new ArrayList<>(items);

        for (ListItemInfo it : safeCopy) {
            UsbDeviceEntry device = (UsbDeviceEntry) it;
            // Providers are compared by identity, which matches enum constants, and names by
            // value.
            if (device.getUsbFile() == usbFile && device.getDeviceName().equals(deviceName)) {
                items.remove(it);
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void clearItems() {
        items.clear();
        adapter.notifyDataSetChanged();
    }
}
