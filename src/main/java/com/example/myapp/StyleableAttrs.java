/*
 * Holds int arrays of attribute ids together with int index fields that give positions inside
 * those arrays. This matches the way obtainStyledAttributes takes an id array and a TypedArray is
 * then read by index. The upper block writes ids and positions by hand. The lower block copies
 * them from the generated R.styleable. Index fields with no initializer default to 0, the position
 * of an array's first attribute. Every field is public static and not final.
 */
package com.example.myapp;

// Attribute arrays, each named after the id of its first attribute and followed by
// the indexes of its attributes (array name, then the attribute's id)
public abstract class StyleableAttrs {
    /**
     * Zero-length, so no index is valid for it.
     */
    public static int[] emptyAttrs = new int[0];

    public static int[] attrs7f040039 = {2130968633};
    /**
     * No initializer, so it holds 0, the index of this array's only id.
     */
    public static int attrs7f040039_7f040039;

    public static int[] attrs7f040110 = {2130968848, 2130968849, 2130968850, 2130968851};
    public static int attrs7f040110_7f040110;
    /**
     * The second hex in the name is the id at that position: index 1 holds 2130968849, which is
     * 0x7f040111.
     */
    public static int attrs7f040110_7f040111 = 1;
    public static int attrs7f040110_7f040112 = 2;
    public static int attrs7f040110_7f040113 = 3;

    /**
     * Seventeen ids. Positions 1, 2, 5 and 16 have no named index field here, so code reading them
     * needs a literal index.
     */
    public static int[] attrs7f0400ca = {2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783,
            2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791,
            2130968792, 2130968793, 2130968794};
    public static int attrs7f0400ca_7f0400ca;
    public static int attrs7f0400ca_7f0400cd = 3;
    public static int attrs7f0400ca_7f0400ce = 4;
    public static int attrs7f0400ca_7f0400d0 = 6;
    public static int attrs7f0400ca_7f0400d1 = 7;
    public static int attrs7f0400ca_7f0400d2 = 8;
    public static int attrs7f0400ca_7f0400d3 = 9;
    public static int attrs7f0400ca_7f0400d4 = 10;
    public static int attrs7f0400ca_7f0400d5 = 11;
    public static int attrs7f0400ca_7f0400d6 = 12;
    public static int attrs7f0400ca_7f0400d7 = 13;
    public static int attrs7f0400ca_7f0400d8 = 14;
    public static int attrs7f0400ca_7f0400d9 = 15;

    public static int[] attrs7f040279 = {2130969209, 2130969210};
    public static int attrs7f040279_7f040279;
    public static int attrs7f040279_7f04027a = 1;

    /**
     * This array has no index fields in this class, and neither do attrs7f040003, attrs7f040478,
     * attrs7f04049c and attrs7f04020b.
     */
    public static int[] attrs7f0401b7 = {2130969015};

    public static int[] attrs7f04027b = {2130969211, 2130970131};
    public static int attrs7f04027b_7f04027b;
    /**
     * Index 1 reads the second id, 2130970131. Ids within an array need not be consecutive, so the
     * suffix, not the array name, tells which id an index points at.
     */
    public static int attrs7f04027b_7f040613 = 1;

    public static int[] attrs7f0403f9 = {2130969593, 2130969715};
    public static int attrs7f0403f9_7f0403f9;
    public static int attrs7f0403f9_7f040473 = 1;

    public static int[] attrs7f0401f1 = {2130969073, 2130969074};
    public static int attrs7f0401f1_7f0401f1;
    public static int attrs7f0401f1_7f0401f2 = 1;

    public static int[] attrs7f040003 = {2130968579, 2130968580, 2130969822};

    public static int[] attrs7f040478 = {2130969720};

    /**
     * The ids in every array here are in ascending order, and each index field hard-codes a
     * position. Inserting or reordering ids shifts those positions, and the matching index fields
     * must then be updated.
     */
    public static int[] attrs7f040042 = {2130968642, 2130968644, 2130968856, 2130969077, 2130969497, 2130969676,
            2130969679, 2130969680, 2130969735, 2130969739, 2130969841, 2130969880, 2130969987, 2130969995,
            2130970045};
    public static int attrs7f040042_7f040042;
    public static int attrs7f040042_7f040044 = 1;
    public static int attrs7f040042_7f040118 = 2;
    public static int attrs7f040042_7f0401f5 = 3;
    public static int attrs7f040042_7f040399 = 4;
    public static int attrs7f040042_7f04044c = 5;
    public static int attrs7f040042_7f04044f = 6;
    public static int attrs7f040042_7f040450 = 7;
    public static int attrs7f040042_7f040487 = 8;
    public static int attrs7f040042_7f04048b = 9;
    public static int attrs7f040042_7f0404f1 = 10;
    public static int attrs7f040042_7f040518 = 11;
    public static int attrs7f040042_7f040583 = 12;
    /**
     * The indexes jump from 12 to 14: position 13 has no named field, and 14 is the last of the
     * array's 15 ids.
     */
    public static int attrs7f040042_7f0405bd = 14;

    public static int[] attrs7f04049c = {2130969756};

    public static int[] attrs7f040083 = {2130968707, 2130969918, 2130969980};
    public static int attrs7f040083_7f040083;
    public static int attrs7f040083_7f04053e = 1;
    /**
     * Index 2 is the last of this array's three ids.
     */
    public static int attrs7f040083_7f04057c = 2;

    public static int[] attrs7f04020b = {2130969099, 2130969100, 2130969101, 2130969102};

    /**
     * Fields the code reads by name, each set from the generated R.styleable of the
     * declare-styleables in res/values/attrs.xml. The short index names (BackgroundEnabled,
     * ShadowColor ...) and the CustomBackgroundViews_* names index the same array.
     */
    public static int[] AirplaneView = R.styleable.AirplaneView;
    /**
     * The short names from BackgroundColor through ShowBackground hold indexes into the
     * CustomBackgroundViews array, which is the int[] to pass when obtaining the TypedArray they
     * read.
     */
    public static int BackgroundColor = R.styleable.CustomBackgroundViews_backgroundColor;
    public static int BackgroundEnabled = R.styleable.CustomBackgroundViews_customBackgroundEnabled;
    public static int BackgroundResource = R.styleable.CustomBackgroundViews_backgroundResource;
    public static int BorderColor = R.styleable.CustomBackgroundViews_borderColor;
    public static int BorderWidth = R.styleable.CustomBackgroundViews_borderWidth;
    public static int CornerRadius = R.styleable.CustomBackgroundViews_cornerRadius;
    /**
     * Pairs such as BackgroundColor and CustomBackgroundViews_backgroundColor hold the same value.
     * BackgroundResource, DisabledColor, RippleColor, ShadowResource and ShowBackground have no
     * long-named twin in this class. CustomBackgroundViews_background and
     * CustomBackgroundViews_textColor have no short one.
     */
    public static int[] CustomBackgroundViews = R.styleable.CustomBackgroundViews;
    public static int CustomBackgroundViews_background = R.styleable.CustomBackgroundViews_background;
    public static int CustomBackgroundViews_backgroundColor = R.styleable.CustomBackgroundViews_backgroundColor;
    public static int CustomBackgroundViews_borderColor = R.styleable.CustomBackgroundViews_borderColor;
    public static int CustomBackgroundViews_borderWidth = R.styleable.CustomBackgroundViews_borderWidth;
    public static int CustomBackgroundViews_cornerRadius = R.styleable.CustomBackgroundViews_cornerRadius;
    public static int CustomBackgroundViews_customBackgroundEnabled = R.styleable.CustomBackgroundViews_customBackgroundEnabled;
    public static int CustomBackgroundViews_elevation = R.styleable.CustomBackgroundViews_elevation;
    public static int CustomBackgroundViews_shadowColor = R.styleable.CustomBackgroundViews_shadowColor;
    public static int CustomBackgroundViews_shadowGravity = R.styleable.CustomBackgroundViews_shadowGravity;
    public static int CustomBackgroundViews_textColor = R.styleable.CustomBackgroundViews_textColor;
    public static int DisabledColor = R.styleable.CustomBackgroundViews_disabledColor;
    public static int Elevation = R.styleable.CustomBackgroundViews_elevation;
    /**
     * ellipsize_ellipsisString and ellipsize_suffixLength are indexes into this array.
     */
    public static int[] ellipsize = R.styleable.ellipsize;
    public static int ellipsize_ellipsisString = R.styleable.ellipsize_ellipsisString;
    public static int ellipsize_suffixLength = R.styleable.ellipsize_suffixLength;
    /**
     * ORANGE_SCALE and RED_SCALE index this array, although their field names drop its prefix.
     */
    public static int[] LOADING_HEART_VIEW = R.styleable.LOADING_HEART_VIEW;
    public static int ORANGE_SCALE = R.styleable.LOADING_HEART_VIEW_ORANGE_SCALE;
    public static int RED_SCALE = R.styleable.LOADING_HEART_VIEW_RED_SCALE;
    public static int RippleColor = R.styleable.CustomBackgroundViews_rippleColor;
    public static int ShadowColor = R.styleable.CustomBackgroundViews_shadowColor;
    public static int ShadowGravity = R.styleable.CustomBackgroundViews_shadowGravity;
    public static int ShadowResource = R.styleable.CustomBackgroundViews_shadowResource;
    public static int ShowBackground = R.styleable.CustomBackgroundViews_showBackground;
    /**
     * Neither this array nor AirplaneView has an index field in this class.
     */
    public static int[] slotMachineItemOverlayView = R.styleable.slotMachineItemOverlayView;
    public static int[] VPLDilationView = R.styleable.VPLDilationView;
    /**
     * An index into the VPLDilationView array on the line above.
     */
    public static int VPLDilationView_sweepAngle = R.styleable.VPLDilationView_sweepAngle;
}
