/*
 * Exposes drawable resource IDs as static int constants, each read from the R.drawable field of
 * the same name, so other code can refer to drawables through this class.
 */
package app.files2;

import com.torvazo.fsexplorer.R;

/**
 * Declared abstract and holding only static fields, so the class cannot be instantiated directly.
 */
public abstract class DrawableIds {

    /**
     * Each value is taken from R.drawable by the same name. If a drawable resource is renamed or
     * removed, this class stops compiling, which keeps the constant list in step with the
     * resources.
     */
    public static final int android_icon =
            R.drawable.android_icon;
    public static final int app_logo =
            R.drawable.app_logo;
    /**
     * Field names repeat the R.drawable names exactly, including the capitalised Default_ prefix
     * on these four divider and expander constants.
     */
    public static final int Default_DividerIconMaximized =
            R.drawable.Default_DividerIconMaximized;
    public static final int Default_DividerIconMinimized =
            R.drawable.Default_DividerIconMinimized;
    public static final int Default_ExpanderIconMaximized =
            R.drawable.Default_ExpanderIconMaximized;
    public static final int Default_ExpanderIconMinimized =
            R.drawable.Default_ExpanderIconMinimized;
    public static final int Default_ExpanderMenuIcon =
            R.drawable.Default_ExpanderMenuIcon;
    /**
     * The light_ block up to light_order uses the same suffixes, in the same order, as the dark_
     * block that follows. It covers three design variants, then a down and an up order icon for
     * each of name, type, time and size, then a plain order icon.
     */
    public static final int light_design_list =
            R.drawable.light_design_list;
    public static final int light_design_list_with_details =
            R.drawable.light_design_list_with_details;
    public static final int light_design_grid =
            R.drawable.light_design_grid;
    /**
     * Order icons come in down/up pairs per sort key, so choosing one needs both the key and the
     * direction; each pair exists in a light and a dark form.
     */
    public static final int light_order_down_name =
            R.drawable.light_order_down_name;
    public static final int light_order_up_name =
            R.drawable.light_order_up_name;
    public static final int light_order_down_type =
            R.drawable.light_order_down_type;
    public static final int light_order_up_type =
            R.drawable.light_order_up_type;
    public static final int light_order_down_time =
            R.drawable.light_order_down_time;
    public static final int light_order_up_time =
            R.drawable.light_order_up_time;
    public static final int light_order_down_size =
            R.drawable.light_order_down_size;
    public static final int light_order_up_size =
            R.drawable.light_order_up_size;
    public static final int light_order =
            R.drawable.light_order;
    /**
     * The dark_ counterparts of the light_ block above follow, with matching suffixes, so a
     * constant for one theme can be paired with the other by suffix.
     */
    public static final int dark_design_list =
            R.drawable.dark_design_list;
    public static final int dark_design_list_with_details =
            R.drawable.dark_design_list_with_details;
    public static final int dark_design_grid =
            R.drawable.dark_design_grid;
    public static final int dark_order_down_name =
            R.drawable.dark_order_down_name;
    public static final int dark_order_up_name =
            R.drawable.dark_order_up_name;
    public static final int dark_order_down_type =
            R.drawable.dark_order_down_type;
    public static final int dark_order_up_type =
            R.drawable.dark_order_up_type;
    public static final int dark_order_down_time =
            R.drawable.dark_order_down_time;
    public static final int dark_order_up_time =
            R.drawable.dark_order_up_time;
    public static final int dark_order_down_size =
            R.drawable.dark_order_down_size;
    public static final int dark_order_up_size =
            R.drawable.dark_order_up_size;
    public static final int dark_order =
            R.drawable.dark_order;
    /**
     * dark_deselect_all sits apart from dark_select_all, which appears further down. The light
     * pair, light_select_all and light_deselect_all, is declared together below.
     */
    public static final int dark_deselect_all =
            R.drawable.dark_deselect_all;
    /**
     * directory, directory_back and directory_front are three separate resource IDs; each name
     * maps to its own drawable.
     */
    public static final int directory =
            R.drawable.directory;
    public static final int directory_back =
            R.drawable.directory_back;
    public static final int directory_front =
            R.drawable.directory_front;
    public static final int light_select_all =
            R.drawable.light_select_all;
    public static final int light_deselect_all =
            R.drawable.light_deselect_all;
    public static final int video_overlap =
            R.drawable.video_overlap;
    public static final int area_border =
            R.drawable.area_border;
    public static final int left_arrow =
            R.drawable.left_arrow;
    public static final int right_arrow =
            R.drawable.right_arrow;
    /**
     * symlink_arrow and symlink_arrow_broken are distinct IDs, so switching between them means
     * choosing a different constant, not changing a drawable state.
     */
    public static final int symlink_arrow =
            R.drawable.symlink_arrow;
    public static final int symlink_arrow_broken =
            R.drawable.symlink_arrow_broken;
    public static final int sdcard_permission_steps =
            R.drawable.sdcard_permission_steps;
    public static final int dial_warning =
            R.drawable.dial_warning;
    public static final int dial_ok =
            R.drawable.dial_ok;
    /**
     * The unk_ constants give separate IDs for a generic file and for the audio, image and video
     * cases; txt_file follows as its own constant.
     */
    public static final int unk_file =
            R.drawable.unk_file;
    public static final int unk_audio_file =
            R.drawable.unk_audio_file;
    public static final int unk_image_file =
            R.drawable.unk_image_file;
    public static final int unk_video_file =
            R.drawable.unk_video_file;
    public static final int txt_file =
            R.drawable.txt_file;
    public static final int loading =
            R.drawable.loading;
    public static final int dial_delete =
            R.drawable.dial_delete;
    public static final int crash_logo =
            R.drawable.crash_logo;
    /**
     * From here, the bg_, bs_ and fs_ constants come in light and dark pairs with matching
     * suffixes, for example bs_dark_item and bs_light_item, or fs_dark_link and fs_light_link.
     */
    public static final int bg_dark_drop_down_item_extra =
            R.drawable.bg_dark_drop_down_item_extra;
    public static final int bg_dark_sliding_side =
            R.drawable.bg_dark_sliding_side;
    public static final int bg_light_drop_down_item_extra =
            R.drawable.bg_light_drop_down_item_extra;
    public static final int bg_light_sliding_side =
            R.drawable.bg_light_sliding_side;
    public static final int bottom_line =
            R.drawable.bottom_line;
    public static final int bs_checkbox =
            R.drawable.bs_checkbox;
    public static final int bs_dark_expander =
            R.drawable.bs_dark_expander;
    public static final int bs_dark_expander_header =
            R.drawable.bs_dark_expander_header;
    public static final int bs_dark_item =
            R.drawable.bs_dark_item;
    public static final int bs_dark_left_tab =
            R.drawable.bs_dark_left_tab;
    public static final int bs_dark_right_tab =
            R.drawable.bs_dark_right_tab;
    public static final int bs_dark_spinner =
            R.drawable.bs_dark_spinner;
    /**
     * bs_google_play_badge is distinct from focused_google_play_badge and normal_google_play_badge
     * further down; these are three separate resource IDs.
     */
    public static final int bs_google_play_badge =
            R.drawable.bs_google_play_badge;
    public static final int bs_light_expander =
            R.drawable.bs_light_expander;
    public static final int bs_light_expander_header =
            R.drawable.bs_light_expander_header;
    public static final int bs_light_item =
            R.drawable.bs_light_item;
    public static final int bs_light_left_tab =
            R.drawable.bs_light_left_tab;
    public static final int bs_light_right_tab =
            R.drawable.bs_light_right_tab;
    public static final int bs_light_spinner =
            R.drawable.bs_light_spinner;
    /**
     * checkbox_off, checkbox_on and checkbox_press are three separate IDs. menu_checkbox_off and
     * menu_checkbox_on below form a separate pair with no press variant.
     */
    public static final int checkbox_off =
            R.drawable.checkbox_off;
    public static final int checkbox_on =
            R.drawable.checkbox_on;
    public static final int checkbox_press =
            R.drawable.checkbox_press;
    /**
     * dark_path_sep and light_path_sep, and likewise the dark_/light_ spinner and underline
     * constants, pair by suffix in the same way as the other themed drawables.
     */
    public static final int dark_path_sep =
            R.drawable.dark_path_sep;
    public static final int dark_select_all =
            R.drawable.dark_select_all;
    public static final int dark_spinner =
            R.drawable.dark_spinner;
    public static final int dark_underline_activated =
            R.drawable.dark_underline_activated;
    public static final int dark_underline_default =
            R.drawable.dark_underline_default;
    public static final int dial_details =
            R.drawable.dial_details;
    public static final int dial_locked =
            R.drawable.dial_locked;
    /**
     * expander_ic_maximized and expander_ic_minimized are separate from the Default_ExpanderIcon
     * constants above, and each holds its own resource ID.
     */
    public static final int expander_ic_maximized =
            R.drawable.expander_ic_maximized;
    public static final int expander_ic_minimized =
            R.drawable.expander_ic_minimized;
    public static final int focused_google_play_badge =
            R.drawable.focused_google_play_badge;
    public static final int fs_dark_item =
            R.drawable.fs_dark_item;
    public static final int fs_dark_link =
            R.drawable.fs_dark_link;
    public static final int fs_light_item =
            R.drawable.fs_light_item;
    public static final int fs_light_link =
            R.drawable.fs_light_link;
    public static final int light_path_sep =
            R.drawable.light_path_sep;
    public static final int light_spinner =
            R.drawable.light_spinner;
    public static final int light_underline_activated =
            R.drawable.light_underline_activated;
    public static final int light_underline_default =
            R.drawable.light_underline_default;
    /**
     * The menu_ constants cover add, refresh and the two checkbox states as individual IDs.
     */
    public static final int menu_add =
            R.drawable.menu_add;
    public static final int menu_checkbox_off =
            R.drawable.menu_checkbox_off;
    public static final int menu_checkbox_on =
            R.drawable.menu_checkbox_on;
    public static final int menu_refresh =
            R.drawable.menu_refresh;
    public static final int normal_google_play_badge =
            R.drawable.normal_google_play_badge;
    /**
     * Among the notification_ backgrounds, the normal and low variants each have a pressed form:
     * notification_bg_low_pressed and notification_bg_normal_pressed.
     */
    public static final int notification_action_background =
            R.drawable.notification_action_background;
    public static final int notification_bg =
            R.drawable.notification_bg;
    public static final int notification_bg_low =
            R.drawable.notification_bg_low;
    public static final int notification_bg_low_normal =
            R.drawable.notification_bg_low_normal;
    public static final int notification_bg_low_pressed =
            R.drawable.notification_bg_low_pressed;
    public static final int notification_bg_normal =
            R.drawable.notification_bg_normal;
    public static final int notification_bg_normal_pressed =
            R.drawable.notification_bg_normal_pressed;
    public static final int notification_icon_background =
            R.drawable.notification_icon_background;
    public static final int notification_template_icon_bg =
            R.drawable.notification_template_icon_bg;
    public static final int notification_template_icon_low_bg =
            R.drawable.notification_template_icon_low_bg;
    public static final int notification_tile_bg =
            R.drawable.notification_tile_bg;
    public static final int notify_panel_notification_icon_bg =
            R.drawable.notify_panel_notification_icon_bg;
    /**
     * top_line is the counterpart of bottom_line declared above; both are ordinary drawable IDs.
     */
    public static final int top_line =
            R.drawable.top_line;
}
