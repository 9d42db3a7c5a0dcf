package com.example.myapp;

public abstract class BooleanIds {
    /**
     * Single mutable entry, not final like the rest.
     */
    public static int booleanLowerA = 2131492889;

    /**
     * Fields the code reads by name, each set from the generated R: the resource
     * name is the field name in snake_case, of the type the code uses it as.
     */
    public static int send_button_style = R.integer.send_button_style;
    public static int tile_background_style = R.integer.tile_background_style;
}
