/*
 * Copies seven R.styleable groups into fields of the same names. Each group is an int[] of
 * attribute ids followed by int positions into that array. A view passes the array to
 * obtainStyledAttributes and reads each attribute from the returned TypedArray at the matching
 * position. All values are read from R when this class initialises.
 */
package app.files2;

import com.torvazo.fsexplorer.R;

/**
 * Same scheme as LayoutIds, but for R.styleable: the attribute arrays that the custom views of
 * com.torvazo.common.comps read with obtainStyledAttributes, and the index of each attribute in its
 * array. Each field repeats the R.styleable entry of the same name.
 */
public abstract class StyleableIds {

    /**
     * The three positions below are valid only against a TypedArray obtained with this array.
     * Unlike AttrIndex, nothing is sorted here, because the array and its positions come paired
     * from R.
     */
    public static final int[] ChooserView =
            R.styleable.ChooserView;
    public static final int ChooserView_useHeaderLayout =
            R.styleable.ChooserView_useHeaderLayout;
    public static final int ChooserView_usePrepareLayout =
            R.styleable.ChooserView_usePrepareLayout;
    public static final int ChooserView_useSubHeaderLayout =
            R.styleable.ChooserView_useSubHeaderLayout;

    /**
     * Five positions follow for this array. As in every group, the fields are listed
     * alphabetically by name, and that listing need not match the order of the positions.
     */
    public static final int[] DividerExpander =
            R.styleable.DividerExpander;
    public static final int DividerExpander_de_expanded =
            R.styleable.DividerExpander_de_expanded;
    public static final int DividerExpander_de_iconStyle =
            R.styleable.DividerExpander_de_iconStyle;
    public static final int DividerExpander_de_layoutStyle =
            R.styleable.DividerExpander_de_layoutStyle;
    public static final int DividerExpander_de_maximizedIcon =
            R.styleable.DividerExpander_de_maximizedIcon;
    public static final int DividerExpander_de_minimizedIcon =
            R.styleable.DividerExpander_de_minimizedIcon;

    /**
     * This is the largest group, with thirteen positions into this one array. One
     * obtainStyledAttributes call with it lets a view read all of them from a single TypedArray.
     */
    public static final int[] ExpanderLayout =
            R.styleable.ExpanderLayout;
    public static final int ExpanderLayout_exp_bodyStyle =
            R.styleable.ExpanderLayout_exp_bodyStyle;
    public static final int ExpanderLayout_exp_contentStyle =
            R.styleable.ExpanderLayout_exp_contentStyle;
    public static final int ExpanderLayout_exp_emptyContentStyle =
            R.styleable.ExpanderLayout_exp_emptyContentStyle;
    public static final int ExpanderLayout_exp_expanded =
            R.styleable.ExpanderLayout_exp_expanded;
    public static final int ExpanderLayout_exp_headerStyle =
            R.styleable.ExpanderLayout_exp_headerStyle;
    public static final int ExpanderLayout_exp_loadingProgressBarStyle =
            R.styleable.ExpanderLayout_exp_loadingProgressBarStyle;
    public static final int ExpanderLayout_exp_maximizedIcon =
            R.styleable.ExpanderLayout_exp_maximizedIcon;
    public static final int ExpanderLayout_exp_menuIcon =
            R.styleable.ExpanderLayout_exp_menuIcon;
    public static final int ExpanderLayout_exp_menuStyle =
            R.styleable.ExpanderLayout_exp_menuStyle;
    public static final int ExpanderLayout_exp_minimizedIcon =
            R.styleable.ExpanderLayout_exp_minimizedIcon;
    public static final int ExpanderLayout_exp_oppositeIcon =
            R.styleable.ExpanderLayout_exp_oppositeIcon;
    public static final int ExpanderLayout_exp_oppositeStyle =
            R.styleable.ExpanderLayout_exp_oppositeStyle;
    public static final int ExpanderLayout_exp_title =
            R.styleable.ExpanderLayout_exp_title;

    /**
     * Four positions with the hdl_ prefix. Using one of them on a TypedArray obtained with a
     * different group's array would read whatever attribute sits at that position there.
     */
    public static final int[] HeaderLayout =
            R.styleable.HeaderLayout;
    public static final int HeaderLayout_hdl_leftIcon =
            R.styleable.HeaderLayout_hdl_leftIcon;
    public static final int HeaderLayout_hdl_rightIcon =
            R.styleable.HeaderLayout_hdl_rightIcon;
    public static final int HeaderLayout_hdl_title =
            R.styleable.HeaderLayout_hdl_title;
    public static final int HeaderLayout_hdl_titleStyle =
            R.styleable.HeaderLayout_hdl_titleStyle;

    /**
     * Four positions with the sml_ prefix, read from a TypedArray obtained with this array.
     */
    public static final int[] SomeMoreLayout =
            R.styleable.SomeMoreLayout;
    public static final int SomeMoreLayout_sml_displayIcon =
            R.styleable.SomeMoreLayout_sml_displayIcon;
    public static final int SomeMoreLayout_sml_itemStyle =
            R.styleable.SomeMoreLayout_sml_itemStyle;
    public static final int SomeMoreLayout_sml_itemWidth =
            R.styleable.SomeMoreLayout_sml_itemWidth;
    public static final int SomeMoreLayout_sml_maxDisplay =
            R.styleable.SomeMoreLayout_sml_maxDisplay;

    /**
     * Three positions with the tpb_ prefix for this array.
     */
    public static final int[] TextProgressBar =
            R.styleable.TextProgressBar;
    public static final int TextProgressBar_tpb_text =
            R.styleable.TextProgressBar_tpb_text;
    public static final int TextProgressBar_tpb_textColor =
            R.styleable.TextProgressBar_tpb_textColor;
    public static final int TextProgressBar_tpb_textSize =
            R.styleable.TextProgressBar_tpb_textSize;

    /**
     * The smallest group: two positions with the spi_ prefix, read from a TypedArray obtained with
     * this array.
     */
    public static final int[] TextSpinner =
            R.styleable.TextSpinner;
    public static final int TextSpinner_spi_chooserTitle =
            R.styleable.TextSpinner_spi_chooserTitle;
    public static final int TextSpinner_spi_style =
            R.styleable.TextSpinner_spi_style;
}
