package com.example.myapp;

/**
 * Layout resource ID that must match the app's generated value.
 */
public abstract class LayoutIds {

    public static int layoutA = 2130969756;

}
