/*
 * Shows a grid with one "connect to" entry for each cloud library type, and opens the tapped type
 * with its extras through navigateTo. loadOptions refills the list on every navigation except BACK
 * and from the reload entry in the more menu. Because the adapter built in onCreate wraps this
 * same list, refilling it in place updates the grid.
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
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DropDownPopups;
import app.model.LibraryType;
import app.model.NavAction;
import app.model.Toggleable;

import java.util.ArrayList;
import java.util.List;

public class CloudFragment extends BaseExplorerFragment implements Toggleable {
    private List options = new ArrayList();
    private GridView optionGrid;
    private HomeListAdapter optionAdapter;

    private void loadOptions() {
        // Clears the list in place, since optionAdapter holds it, so that a reload does not
        // duplicate the entries.
        options.clear();
        for (LibraryType type : LibraryType.cloudTypes()) {
            MenuEntry item = new MenuEntry(getContext(), type);
            // Each title is the "connect to" string followed by the entry's own title.
            item.setTitle(getStringResource(R.string.connect_to) + " " + item.getTitle());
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
        // The more menu opens a popup with a single group, whose only entry reloads the options.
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
        View root = inflater.inflate(R.layout.fragment_cloud, container, false);
        optionGrid = (GridView) root.findViewById(R.id.gridViewOpts);
        // Columns are fixed at 100 dp wide, and auto-fit picks as many as the grid's width holds.
        optionGrid.setNumColumns(GridView.AUTO_FIT);
        optionGrid.setColumnWidth(AppUtils.dpToPx(getAppResources(), 100));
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
