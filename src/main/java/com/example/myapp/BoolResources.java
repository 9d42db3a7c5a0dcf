package com.example.myapp;

/**
 * Boolean resources read by name (largeScreenFlag is true on sw600dp screens).
 */
public abstract class BoolResources {
    public static int largeScreenFlag = R.bool.large_screen_flag;
}
