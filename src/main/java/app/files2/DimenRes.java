/*
 * Holds int keys for the app's dimension resources, covering margins and paddings, notification
 * sizes, fast-scroll and item-touch settings, a chooser column width and subtitle styling. A value
 * is a lookup key, not a size: Resources.getDimension turns it into a float in pixels for the
 * current display, getDimensionPixelSize rounds that to whole pixels and getDimensionPixelOffset
 * truncates it.
 */
package app.files2;

// Reference to floating point dimensions.
public abstract class DimenRes {
  /**
   * Values ascend with the ASCII order of the names, which puts this capitalised one first. Each
   * is a static final int initialised by a literal, so callers get the number inlined at compile
   * time and must be rebuilt to see a change; an ID absent from the package makes lookups throw
   * Resources.NotFoundException.
   */
  public static final int Default_ChooserGridColumnWidth = 2131099649;

  public static final int compat_button_inset_horizontal_material = 2131099739;

  public static final int compat_button_inset_vertical_material = 2131099740;

  public static final int compat_button_padding_horizontal_material = 2131099741;

  public static final int compat_button_padding_vertical_material = 2131099742;

  public static final int compat_control_corner_material = 2131099743;

  public static final int compat_notification_large_icon_max_height = 2131099744;

  public static final int compat_notification_large_icon_max_width = 2131099745;

  public static final int fastscroll_default_thickness = 2131099797;

  public static final int fastscroll_margin = 2131099798;

  public static final int fastscroll_minimum_range = 2131099799;

  public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099828;

  public static final int item_touch_helper_swipe_escape_max_velocity = 2131099829;

  public static final int item_touch_helper_swipe_escape_velocity = 2131099830;

  public static final int marginHor = 2131099831;

  public static final int marginVer = 2131099832;

  public static final int notification_action_icon_size = 2131100046;

  public static final int notification_action_text_size = 2131100047;

  public static final int notification_big_circle_margin = 2131100048;

  public static final int notification_content_margin_start = 2131100049;

  public static final int notification_large_icon_height = 2131100050;

  public static final int notification_large_icon_width = 2131100051;

  public static final int notification_main_column_padding_top = 2131100052;

  public static final int notification_media_narrow_margin = 2131100053;

  public static final int notification_right_icon_size = 2131100054;

  public static final int notification_right_side_padding_top = 2131100055;

  public static final int notification_small_icon_background_padding = 2131100056;

  public static final int notification_small_icon_size_as_large = 2131100057;

  public static final int notification_subtext_size = 2131100058;

  public static final int notification_top_pad = 2131100059;

  public static final int notification_top_pad_large_text = 2131100060;

  public static final int paddingBody = 2131100061;

  public static final int paddingFooter = 2131100062;

  public static final int paddingItem = 2131100063;

  public static final int subtitle_corner_radius = 2131100071;

  public static final int subtitle_outline_width = 2131100072;

  public static final int subtitle_shadow_offset = 2131100073;

  public static final int subtitle_shadow_radius = 2131100074;
}
