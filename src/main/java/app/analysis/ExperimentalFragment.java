/*
 * Shows a grid with one entry for each wifi library type and opens the tapped type with its extras
 * through navigateTo. loadOptions refills the list on every navigation except BACK and from the
 * reload entry in the more menu, which is added on first show together with a subtitle. Because
 * the adapter built in onCreate wraps this same list, refilling it in place updates the grid. The
 * column layout is set by ViewBuilder.applyGridColumns when the view is created and again when
 * multi-window mode changes.
 */
package app.analysis;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torvazo.fsexplorer.R;

import app.chooser.HomeListAdapter;
import app.common.Action;
import app.browser.ItemGroup;
import app.explorer.MenuEntry;
import app.files.AppUiHelper;
import app.files.ViewBuilder;
import app.files2.DebouncedClickListener;
import app.files2.DropDownPopups;
import app.model.LibraryType;
import app.model.NavAction;
import app.model.Toggleable;

import java.util.ArrayList;
import java.util.List;

public class ExperimentalFragment extends BaseExplorerFragment implements Toggleable {
    private List options = new ArrayList();
    private GridView optionGrid;
    private HomeListAdapter optionAdapter;

    private void loadOptions() {
        // Clears the list in place, since optionAdapter holds it, so a reload does not duplicate
        // the entries. Titles are kept as MenuEntry builds them.
        options.clear();
        for (LibraryType type : LibraryType.wifiTypes()) {
            MenuEntry item = new MenuEntry(getContext(), type);
            options.add(item);
        }
        optionAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onNavigate(NavAction navAction) {
        // Going back keeps the entries that are already listed.
        if (navAction == NavAction.BACK) {
            return;
        }
        loadOptions();
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    protected void onFirstShow() {
        // The subtitle is set only once, on first show, together with the more menu.
        setSubtitle(getStringResource(R.string.features_for_premium_users));
        // The popup holds a single group, whose only entry reloads the options.
        addMoreMenuItem(true, true, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                List groups = new ArrayList();
                ItemGroup main = new ItemGroup();
                final Drawable icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_refresh);
                main.getChildren().add(new app.browser.MenuEntry(icon, getStringResource(R.string.reload), new Action() {
                    @Override
                    public void execute() {
                        loadOptions();
                    }
                }));
                groups.add(main);
                DropDownPopups.showAtDefault(DropDownPopups.createPopup(getContext(), groups), view);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        optionAdapter = new HomeListAdapter(getContext(), options);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_experimental, container, false);
        optionGrid = (GridView) root.findViewById(R.id.gridViewOpts);
        // Column count and width come from a shared helper, and are applied again in
        // onMultiWindowModeChanged.
        ViewBuilder.applyGridColumns(optionGrid);
        optionGrid.setAdapter(optionAdapter);
        optionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The grid only holds the MenuEntry objects added by loadOptions, so the cast
                // holds. Their type and extras pick the destination.
                MenuEntry item = (MenuEntry) parent.getItemAtPosition(position);
                navigateTo(item.getType(), item.getExtras());
            }
        });
        return root;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowModeN) {
        super.onMultiWindowModeChanged(isInMultiWindowModeN);
        // The available width changes with multi-window mode, so the grid's columns are
        // recomputed.
        ViewBuilder.applyGridColumns(optionGrid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
