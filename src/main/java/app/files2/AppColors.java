/*
 * Holds int keys for the app's color resources, most named after common web colors and a few after
 * notification, text, ripple and sliding-side uses. Each value is a lookup key for the Android
 * resource system, which turns it into an ARGB color through Resources.getColor or
 * ContextCompat.getColor; the int itself carries no color channels. The class is abstract and
 * holds only these constants, so correctness rests on each number matching a color resource
 * present in the installed package.
 */
package app.files2;

// Resource references to color resources.
public abstract class AppColors {
  /**
   * Every field here is a static final int with a constant initializer, so the Java compiler
   * copies the number into each class that reads it; a changed value only reaches callers once
   * they are recompiled as well.
   */
  public static final int alice_blue = 2131034139;

  /**
   * Values rise in step with the alphabetical order of the names, from alice_blue at the top to
   * yellow_green at the bottom, so a name's neighbours in the list are also its numeric
   * neighbours.
   */
  public static final int antique_white = 2131034142;

  public static final int aquamarine = 2131034143;

  public static final int azure = 2131034145;

  public static final int beige = 2131034150;

  public static final int bisque = 2131034151;

  /**
   * Passing this key straight to an API that expects a color, such as View.setBackgroundColor,
   * would treat the number itself as ARGB bits and draw an unrelated color; resolve it through
   * Resources first, as with every key here.
   */
  public static final int black = 2131034152;

  public static final int blanched_almond = 2131034153;

  public static final int blue = 2131034154;

  public static final int blue_violet = 2131034155;

  public static final int bluish = 2131034157;

  public static final int brown = 2131034164;

  public static final int burlywood = 2131034169;

  public static final int cadet_blue = 2131034172;

  public static final int chartreuse = 2131034183;

  public static final int chocolate = 2131034185;

  public static final int coral = 2131034200;

  public static final int cornflower_blue = 2131034201;

  public static final int cornsilk = 2131034202;

  public static final int cyan = 2131034203;

  public static final int dark_goldenrod = 2131034205;

  public static final int dark_green = 2131034207;

  public static final int dark_khaki = 2131034208;

  public static final int dark_olive_green = 2131034209;

  public static final int dark_orange = 2131034210;

  public static final int dark_orchid = 2131034211;

  public static final int dark_salmon = 2131034213;

  public static final int dark_sea_green = 2131034215;

  public static final int dark_slate_blue = 2131034218;

  public static final int dark_slate_gray = 2131034219;

  public static final int dark_turquoise = 2131034220;

  public static final int dark_violet = 2131034221;

  public static final int deep_pink = 2131034222;

  public static final int deep_sky_blue = 2131034223;

  public static final int dim_gray = 2131034266;

  public static final int dodger_blue = 2131034267;

  public static final int firebrick = 2131034270;

  public static final int floral_white = 2131034271;

  public static final int forest_green = 2131034274;

  public static final int gainsboro = 2131034275;

  public static final int ghost_white = 2131034276;

  public static final int gold = 2131034287;

  public static final int goldenrod = 2131034288;

  public static final int gray = 2131034289;

  public static final int green = 2131034290;

  public static final int green_yellow = 2131034291;

  public static final int honeydew = 2131034297;

  public static final int hot_pink = 2131034298;

  public static final int indian_red = 2131034300;

  public static final int ivory = 2131034301;

  public static final int khaki = 2131034302;

  public static final int lavender = 2131034303;

  public static final int lavender_blush = 2131034304;

  public static final int lawn_green = 2131034305;

  public static final int lemon_chiffon = 2131034306;

  /**
   * Used as the name stands; like every entry, the color a lookup returns is whatever the resource
   * defines, and the field name plays no part at runtime.
   */
  public static final int light = 2131034307;

  public static final int light_blue = 2131034308;

  public static final int light_coral = 2131034309;

  public static final int light_cyan = 2131034310;

  public static final int light_goldenrod = 2131034311;

  public static final int light_goldenrod_yellow = 2131034312;

  public static final int light_gray = 2131034313;

  public static final int light_pink = 2131034314;

  public static final int light_salmon = 2131034316;

  public static final int light_sea_green = 2131034318;

  public static final int light_sky_blue = 2131034321;

  public static final int light_slate_blue = 2131034322;

  public static final int light_slate_gray = 2131034323;

  public static final int light_steel_blue = 2131034324;

  public static final int light_yellow = 2131034325;

  public static final int lime_green = 2131034326;

  public static final int linen = 2131034327;

  public static final int magenta = 2131034328;

  public static final int maroon = 2131034329;

  public static final int medium = 2131034365;

  public static final int medium_aquamarine = 2131034366;

  public static final int medium_blue = 2131034367;

  public static final int medium_orchid = 2131034368;

  public static final int medium_purple = 2131034369;

  public static final int medium_sea_green = 2131034370;

  public static final int medium_slate_blue = 2131034371;

  public static final int medium_spring_green = 2131034372;

  public static final int medium_turquoise = 2131034373;

  public static final int medium_violet_red = 2131034374;

  public static final int midnight_blue = 2131034377;

  public static final int mint_cream = 2131034378;

  public static final int misty_rose = 2131034379;

  public static final int moccasin = 2131034380;

  public static final int navajo_white = 2131034432;

  public static final int navy_blue = 2131034433;

  /**
   * These keys are resolved the same way as the named colors; because a resource can have
   * configuration-qualified variants, such as a night-mode version, the resolved color can differ
   * between lookups on one device.
   */
  public static final int notification_action_color_filter = 2131034434;

  public static final int notification_icon_bg_color = 2131034435;

  public static final int notification_material_background_media_default_color = 2131034436;

  public static final int old_lace = 2131034437;

  public static final int olive_drab = 2131034438;

  public static final int orange = 2131034439;

  public static final int orange_red = 2131034440;

  public static final int orchid = 2131034441;

  public static final int pale = 2131034442;

  public static final int pale_goldenrod = 2131034443;

  public static final int pale_green = 2131034444;

  public static final int pale_turquoise = 2131034445;

  public static final int pale_violet_red = 2131034446;

  public static final int papaya_whip = 2131034447;

  public static final int peach_puff = 2131034448;

  public static final int pink = 2131034451;

  public static final int plum = 2131034452;

  public static final int powder_blue = 2131034453;

  public static final int primary_text_default_material_dark = 2131034458;

  public static final int purple = 2131034462;

  public static final int rebeccapurple = 2131034464;

  public static final int red = 2131034465;

  public static final int ripple_material_light = 2131034467;

  public static final int rosy_brown = 2131034468;

  public static final int royal_blue = 2131034469;

  public static final int saddle_brown = 2131034470;

  public static final int salmon = 2131034471;

  public static final int sandy_brown = 2131034472;

  public static final int sea_green = 2131034473;

  public static final int seashell = 2131034474;

  public static final int secondary_text_default_material_dark = 2131034475;

  public static final int secondary_text_default_material_light = 2131034476;

  public static final int sienna = 2131034479;

  public static final int sinbad = 2131034480;

  public static final int sky_blue = 2131034481;

  public static final int slate_blue = 2131034482;

  public static final int slate_gray = 2131034483;

  /**
   * Like every constant here, these four can serve as case labels in a switch over a resource ID
   * because they are compile-time constant expressions; two equal values in one switch would not
   * compile.
   */
  public static final int slidingSideBackgroundDarkColor = 2131034484;

  public static final int slidingSideBackgroundLightColor = 2131034485;

  public static final int slidingSideBorderDarkColor = 2131034486;

  public static final int slidingSideBorderLightColor = 2131034487;

  public static final int snow = 2131034488;

  public static final int spring_green = 2131034490;

  public static final int steel_blue = 2131034491;

  public static final int tan = 2131034498;

  public static final int thistle = 2131034573;

  public static final int tomato = 2131034574;

  /**
   * Any transparency belongs to the resolved color value, not to this key; code that needs the
   * alpha must read it from the int that Resources returns, for example with Color.alpha.
   */
  public static final int translucent_black_25 = 2131034577;

  public static final int translucent_black_75 = 2131034578;

  public static final int translucent_white_25 = 2131034581;

  public static final int translucent_white_75 = 2131034582;

  public static final int transparent = 2131034583;

  public static final int turquoise = 2131034584;

  public static final int violet = 2131034594;

  public static final int violet_red = 2131034595;

  public static final int wheat = 2131034596;

  public static final int white = 2131034597;

  public static final int white_smoke = 2131034598;

  public static final int yellow = 2131034599;

  /**
   * Resolving any of these keys throws Resources.NotFoundException when the installed package has
   * no resource with that ID, so a stale number fails at the lookup rather than at compile time.
   */
  public static final int yellow_green = 2131034600;
}
