/*
 * Holds R.dimen ids, not sizes; callers turn one into pixels through Resources, for example
 * getDimensionPixelSize.
 */
package com.example.myapp;

/**
 * Dimension resources read by name.
 */
public abstract class LayoutDimens {
    public static int city_padding_end = R.dimen.city_padding_end;
    public static int snackbarTextSize = R.dimen.snackbar_text_size;
    public static int toolbarElevation = R.dimen.toolbar_elevation;
}
