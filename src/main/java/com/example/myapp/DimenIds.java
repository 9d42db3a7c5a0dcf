package com.example.myapp;

/**
 * Dimension resource ID that must match the app's generated value.
 */
public abstract class DimenIds {

    public static int dimenA = 2131034120;

    /**
     * Fields the code reads by name, each set from the generated R: the resource
     * name is the field name in snake_case, of the type the code uses it as.
     */
    public static int border_thickness = R.dimen.border_thickness;
    public static int padding = R.dimen.padding;
    public static int radius_half = R.dimen.radius_half;
    public static int resDimScrollDistance = R.dimen.res_dim_scroll_distance;
    public static int skipManufacturerCheck = R.bool.skip_manufacturer_check;
    public static int slogan_padding_bottom = R.dimen.slogan_padding_bottom;
    public static int slogan_padding_top = R.dimen.slogan_padding_top;
    public static int useOvershootAnimation = R.bool.use_overshoot_animation;
}
