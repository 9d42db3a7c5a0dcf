/*
 * Each field holds an R.color id, not a colour value. A caller resolves it through a Context, for
 * example with ContextCompat.getColor, which also applies the current theme and configuration.
 */
package com.example.myapp;

/**
 * Color resources read by name (status bar colours, tints, text colours, placeholders).
 */
public abstract class ColorResources {
    public static int clearIconTint = R.color.clear_icon_tint;
    public static int colorSecondary = R.color.color_secondary;
    public static int disabledText = R.color.disabled_text;
    public static int placeholderColor = R.color.placeholder_color;
    public static int progressLabelText = R.color.progress_label_text;
    public static int statusBarContacts = R.color.status_bar_contacts;
    public static int statusBarDefault = R.color.status_bar_default;
    public static int statusBarLists = R.color.status_bar_lists;
    public static int statusBarRadar = R.color.status_bar_radar;
    public static int statusBarSetup = R.color.status_bar_setup;
}
