/*
 * Copies fifteen R.layout ids into static fields of the same names, so callers can name a layout
 * as LayoutIds.x. Each value is read from R when this class initialises, so a layout that is
 * renamed or removed in the resources no longer compiles here.
 */
package app.files2;

import com.torvazo.fsexplorer.R;

/**
 * Same scheme as ViewIds, but for R.layout: each field repeats the layout id of the same name, for
 * the code that inflates its layouts through this class.
 */
public abstract class LayoutIds {

    /**
     * To add a layout, add a field whose name and value both match its R.layout entry, as every
     * field below does.
     */
    public static final int chooser_grid_item =
            R.layout.chooser_grid_item;
    public static final int chooser_list_item =
            R.layout.chooser_list_item;
    public static final int chooser_view =
            R.layout.chooser_view;
    public static final int custom_from_to =
            R.layout.custom_from_to;
    public static final int dialog_list_section =
            R.layout.dialog_list_section;
    public static final int dialog_view =
            R.layout.dialog_view;
    public static final int divider_expander =
            R.layout.divider_expander;
    public static final int drop_down_grid_item =
            R.layout.drop_down_grid_item;
    public static final int drop_down_list_item =
            R.layout.drop_down_list_item;
    public static final int expander_layout =
            R.layout.expander_layout;
    public static final int ext_storage_permission_request =
            R.layout.ext_storage_permission_request;
    public static final int file_search =
            R.layout.file_search;
    public static final int header_layout =
            R.layout.header_layout;
    public static final int progress_dialog =
            R.layout.progress_dialog;
    public static final int text_link =
            R.layout.text_link;
}
